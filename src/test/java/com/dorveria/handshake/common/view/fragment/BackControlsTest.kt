package com.dorveria.handshake.common.view.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.dropMoment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.me.view.fragment.AboutFragment
import com.dorveria.handshake.feature.me.view.fragment.HelpFragment
import com.dorveria.handshake.feature.moment.view.fragment.HighlightMomentFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.keepMoment
import com.dorveria.handshake.openFirstMoment
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Jobs of the back control: the root tabs show none; a screen shows one back, in the one bar at
 * its top (also when it is shown inside another screen), and a finger on it returns to the screen
 * before.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BackControlsTest {

    private val frame = Duration.ofMillis(20)

    private fun all(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)

    private fun seen(view: View) = view.isShown && view.width > 0 && view.height > 0 && view.getGlobalVisibleRect(Rect())

    /** The backs a user sees in [screen]: what reads 返回, and the web page's back picture. */
    private fun backs(screen: View) = all(screen).filter { seen(it) && ((it as? TextView)?.text?.toString() == "返回" || it.id == R.id.backButton) }

    private fun bars(screen: View) = all(screen).filter { it.id == R.id.toolbar && seen(it) }

    private fun top(activity: FragmentActivity) = activity.supportFragmentManager.fragments.last { it.isAdded && it !is DialogFragment }

    private fun windowY(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** [screen] shows at most one bar and one back, within the screen's top 48dp; that back. */
    private fun oneBackAtTheTop(screen: View): View {
        assertTrue(bars(screen).size <= 1)
        val back = backs(screen).single()
        assertTrue(windowY(back) + back.height <= windowY(screen) + 48 * back.resources.displayMetrics.density)
        return back
    }

    @Test
    fun rootTabsShowNoBack() {
        signInReturningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            settle(frame) { activity.secondaryFragment is HomeTabFragment }
            val tabs = activity.secondaryFragment!!.requireView().findViewById<TabLayout>(R.id.tab_layout)!!
            val window = activity.window.decorView
            for (i in 0 until tabs.tabCount) {
                gatedTap(tabs.getTabAt(i)!!.customView!!)
                settle(Duration.ofSeconds(1)) { true }
                window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
                settle(frame) { true }
                assertEquals("tab $i", emptyList<View>(), backs(window))
            }
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun aboutShowsOneBackThatReturnsToHelp() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val host = controller.get()
        try {
            HelpFragment().start()
            settle(frame) { top(host) is HelpFragment }
            gatedTap(top(host).requireView().findViewById(R.id.frame_layout_about_us))
            settle(frame) { top(host) is AboutFragment }
            gatedTap(oneBackAtTheTop(top(host).requireView()))
            settle(frame) { top(host) is HelpFragment }
            assertTrue(top(host) is HelpFragment)
        } finally {
            controller.destroy()
        }
    }

    @Test
    fun personalPageBackIsAPictureThatReturnsToMe() {
        signInReturningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            gatedTap(openMeTab(activity, R.id.text_view_personal_page).findViewById(R.id.text_view_personal_page))
            settle(frame) { top(activity) is BrowserFragment }
            val back = oneBackAtTheTop(top(activity).requireView())
            assertTrue(back is ImageView && back.drawable != null)
            gatedTap(back)
            settle(frame) { top(activity) is HomeTabFragment }
            assertTrue(top(activity) is HomeTabFragment)
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun momentDetailShowsOneBarWhoseBackReturnsToTheMoments() {
        signInReturningUser()
        keepMoment(File(RuntimeEnvironment.getApplication().filesDir, "moment.aac").apply { writeBytes(ByteArray(4000)) })
        val server = FakeServer(mapOf("GET /applications" to "[]", "GET /applications/self/ended" to "[]"))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            openFirstMoment(activity)
            assertEquals(1, bars(top(activity).requireView()).size)
            gatedTap(oneBackAtTheTop(top(activity).requireView()))
            settle(frame) { top(activity) is HighlightMomentFragment }
            assertTrue(top(activity) is HighlightMomentFragment)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            dropMoment()
            UserSession.logout()
        }
    }
}
