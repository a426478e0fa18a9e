/*
 * Checks MyChatContainerFragment's two tabs in a Robolectric host: their titles, which one is
 * bold, and that the ViewPager follows a tab selection. It also checks that each page fetches the
 * user's applications for its own status. Both pages call through the network4 client, which is
 * pointed at a FakeServer that answers /applications/self with an empty list. Tab titles are read
 * from each tab's custom view, so the tabs must use one holding textView_tab_title.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.settle
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job: "my chats" shows an "ongoing" and an "ended" page of the user's applications under two
 * titled tabs; the selected tab's title is bold.
 */
@RunWith(RobolectricTestRunner::class)
class MyChatContainerFragmentTest {

    @Test
    fun ongoingAndEndedPagesUnderTitledTabs() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // An empty list is enough here. The test checks which requests are made, not what rows are
        // shown.
        val server = FakeServer(mapOf("GET /applications/self" to "[]"))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val host = controller.get()
        val fragment = MyChatContainerFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(host.main, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = fragment.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The !! operators make the test fail if tab i is missing or has no custom view.
        fun title(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.textView_tab_title)
        assertEquals(listOf("进行中", "已结束"), (0 until tabs.tabCount).map { title(it).text.toString() })
        // Before any selection, tab 0 is selected, so only its title is bold.
        assertEquals(listOf(Typeface.DEFAULT_BOLD, Typeface.DEFAULT), listOf(title(0).typeface, title(1).typeface))

        // Selecting the second tab moves the bold to its title and switches the pager to page 1.
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf(Typeface.DEFAULT, Typeface.DEFAULT_BOLD), listOf(title(0).typeface, title(1).typeface))
        assertEquals(1, fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)

        // Each page asks the server for the applications of its own status.
        settle { server.requests.size >= 2 }
        // startsWith leaves room for further query parameters after the status.
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("GET /applications/self?status=ongoing") })
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("GET /applications/self?status=ended") })
        controller.destroy()
    }
}
