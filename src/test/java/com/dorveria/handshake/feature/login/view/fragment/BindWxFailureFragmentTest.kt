package com.dorveria.handshake.feature.login.view.fragment

import com.dorveria.handshake.fingerTap
import java.time.Duration
import android.view.View
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "bind failure": the screen tells the user how to recover; its close button goes back one
 * screen, its login link goes back three screens (to the login screen).
 */
@RunWith(RobolectricTestRunner::class)
class BindWxFailureFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun closeGoesBackOneScreenAndLoginLinkGoesBackThree() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val activity = controller.get()
            val manager = activity.supportFragmentManager
            fun push(fragment: Fragment) {
                manager.beginTransaction().replace(activity.main, fragment).addToBackStack(null).commit()
                manager.executePendingTransactions()
            }
            repeat(3) { push(Fragment()) }

            val failure = BindWxFailureFragment.newInstance("13800000000")
            push(failure)
            assertEquals(4, manager.backStackEntryCount)
            // The number that failed to bind is shown in the message.
            assertEquals(true, failure.requireView().findViewById<TextView>(R.id.text_view_message).text.contains("13800000000"))
            tap(failure.requireView().findViewById<android.view.View>(R.id.image_view_close))
            shadowOf(Looper.getMainLooper()).idle()
            manager.executePendingTransactions()
            assertEquals(3, manager.backStackEntryCount)
            assertFalse(failure.isAdded)

            val again = BindWxFailureFragment.newInstance("13800000000")
            push(again)
            tap(again.requireView().findViewById<TextView>(R.id.text_view_jump_login))
            shadowOf(Looper.getMainLooper()).idle()
            manager.executePendingTransactions()
            assertEquals(1, manager.backStackEntryCount)
            assertFalse(again.isAdded)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.destroy()
        }
    }
}
