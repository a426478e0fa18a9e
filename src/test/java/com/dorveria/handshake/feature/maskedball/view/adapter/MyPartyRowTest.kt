package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallDetailFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTabFragment
import com.dorveria.handshake.feature.me.view.fragment.MeTabFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Job (my parties): Me → 我的聚会 lists the user's parties; tapping one by finger loads it and opens
 * it, as the page's handler does.
 */
@RunWith(RobolectricTestRunner::class)
class MyPartyRowTest {

    private val frame = Duration.ofMillis(20)

    @Test
    fun tappingAPartyRowOpensTheParty() {
        signInReturningUser()
        val server = FakeServer(mapOf(
            "GET /applications" to """[{"id":"a1","status":"canceled","date_started":"2030-01-02 20:00:00"}]""",
            "GET /applications/self/ended" to "[]",
            "GET /applications/a1" to """{"id":"a1","status":"canceled","topic":{"id":"t1"}}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val window = activity.window.decorView
        fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isAdded }
        try {
            settle(frame) { activity.secondaryFragment is HomeTabFragment }
            val home = (activity.secondaryFragment as HomeTabFragment).requireView()
            val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
            val meTab = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!! }
                .single { it.findViewById<TextView>(R.id.tv_label).text == "我的" }
            fingerTap(window, meTab)
            val me = (activity.secondaryFragment as HomeTabFragment).childFragmentManager.fragments
                .single { it is MeTabFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(frame) { me.isShown && me.findViewHolderForAdapterPosition(0) != null }
            val web = me.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<WebView>(R.id.web_view) // its rows show once it has loaded, as a device reports
            shadowOf(web).webViewClient.onPageFinished(web, web.url)
            val entrance = { (0 until me.childCount).firstNotNullOfOrNull { me.getChildAt(it).findViewById<View?>(R.id.constraint_layout_my_party) } }
            settle(frame) { entrance()?.isShown == true }
            Thread.sleep(600) // the tap gate
            // The Me page's entrances are laid out by the Me page's own work (0 high here), so this
            // one is clicked; what this job adds, the party row, is tapped by finger below.
            entrance()!!.performClick()

            settle(frame) { top() is MaskedBallTabFragment }
            val list = top()!!.childFragmentManager.fragments.filterIsInstance<MaskedBallFragment>().single()
                .requireView().findViewById<RecyclerView>(R.id.recycler_view)
            val row = { (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
                list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.findViewById<View?>(R.id.status_text_view) != null } } }
            settle(frame) { row()?.isShown == true }
            Thread.sleep(600)
            fingerTap(window, row()!!)

            settle(frame) { top() is MaskedBallDetailFragment }
            assertTrue(server.requests.contains("GET /applications/a1"))
            assertEquals("a1", (top() as MaskedBallDetailFragment).requireArguments().getString("application-id"))
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
