/*
 * Checks on a 360x740dp xxhdpi screen that the party screen reached from the Me tab has its back
 * control near the top and that tapping it returns home. A returning user is signed in,
 * MainActivity is built, the party entry is tapped, and after each tap the test waits on the
 * fragment manager's state. The activity's lifecycle is wound down and the session cleared in
 * `finally`.
 */
package com.dorveria.handshake.common.view.fragment

import android.graphics.Rect
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallTabFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Job: a screen's back control is the bar at its top (Me → 我的聚会), and a finger on it goes back home. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ToolbarAtTopTest {

    @Test
    fun backAtTheTopGoesBack() {
        signInReturningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The Duration handed to `settle` for each of the two waits.
        val frame = Duration.ofMillis(20)
        try {
            gatedTap(openMeTab(activity, R.id.constraint_layout_my_party).findViewById(R.id.constraint_layout_my_party))
            settle(frame) { activity.supportFragmentManager.fragments.any { it is MaskedBallTabFragment && it.isResumed } }
            // `single` fails if no MaskedBallTabFragment, or more than one, is in the manager.
            val screen = activity.supportFragmentManager.fragments.single { it is MaskedBallTabFragment }.requireView()
            val back = screen.findViewById<View>(R.id.fd_back_button)
            // `getGlobalVisibleRect` returns false when no part of the button is on screen, so a
            // hidden button fails here.
            val shown = Rect().also { assertTrue(back.getGlobalVisibleRect(it)) }
            val top = IntArray(2).also { screen.getLocationInWindow(it) }[1]
            // 48dp in pixels: at xxhdpi the density is 3, so 48 * 3 = 144, and with the screen's
            // top at y 0 the button's bottom edge must be at most 144.
            assertTrue("back at $shown, screen top $top", shown.bottom <= top + 48 * back.resources.displayMetrics.density)

            gatedTap(back)
            // Waits until every MaskedBallTabFragment has left the manager; the next line asserts
            // it.
            settle(frame) { activity.supportFragmentManager.fragments.none { it is MaskedBallTabFragment } }
            assertTrue(activity.supportFragmentManager.fragments.none { it is MaskedBallTabFragment })
            assertTrue(activity.secondaryFragment is HomeTabFragment)
        } finally {
            // Runs even when an assertion fails, so no activity is left running and no user stays
            // signed in for later tests.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
