/*
 * Hosts HelpFragment in GKActivityTest.HostActivity, checks the titles of its six rows in order,
 * and then taps two rows. After each tap it checks which fragment has become the host's
 * secondaryFragment and, for the browser, which url it was given.
 */
package com.dorveria.handshake.feature.me.view.fragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Help: each help row carries its title and opens its own page. */
@RunWith(RobolectricTestRunner::class)
class HelpFragmentTest {

    /**
     * Sleeps past the shared 500 ms tap gate, gives layout one 20 ms pass, taps through the root
     * view, and then runs the click that the tap posts.
     */
    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    /**
     * Runs everything already queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun rowsAreTitledAndOpenTheirPages() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            val help = HelpFragment()
            // start followed by idle is what gives the fragment its view here.
            help.start()
            idle()
            val view = help.requireView()
            val rows = listOf(R.id.frame_layout_about_us, R.id.frame_layout_use_help, R.id.frame_layout_user_agreement,
                R.id.frame_layout_privacy_agreement, R.id.frame_layout_feedback, R.id.frame_layout_version)
            // The titles are compared one to one with the order of the rows list, so a reordered
            // layout fails the test.
            assertEquals(listOf("关于我们", "使用帮助", "用户协议", "隐私协议", "向产品经理反馈", "检查更新"),
                rows.map { view.findViewById<View>(it).findViewById<TextView>(R.id.text_view_item_title).text.toString() })

            tap(view.findViewById<View>(R.id.frame_layout_about_us))
            idle()
            assertTrue(host.secondaryFragment is AboutFragment)
            // Popping About brings Help back, so the next tap lands on its row.
            host.supportFragmentManager.popBackStackImmediate()

            tap(view.findViewById<View>(R.id.frame_layout_privacy_agreement))
            idle()
            val browser = host.secondaryFragment as BrowserFragment
            // The privacy row opens BrowserFragment, whose url argument carries the privacy page.
            assertEquals("https://app.example/webview/privacy", browser.requireArguments().getString("url"))
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }
}
