package com.dorveria.handshake.feature.debug.view.fragment

import com.dorveria.handshake.fingerTap
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job "debug panel": the environment radio buttons switch the API environment.
 */
@RunWith(RobolectricTestRunner::class)
class DevelopHelperFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun environmentButtonsSwitchTheApiEnvironment() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val panel = DevelopHelperFragment.FACTORY.create()
            panel.open()
            settle { panel.isResumed }
            tap(panel.requireView().findViewById<View>(R.id.radio_btn_develop_helper_test_b))
            assertEquals("test-2", AuthConfig.getAuthValue())
            tap(panel.requireView().findViewById<View>(R.id.radio_btn_develop_helper_api))
            assertEquals("apis-fd", AuthConfig.getAuthValue())
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
