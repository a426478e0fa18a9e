package com.dorveria.handshake.feature.debug.view.fragment

import com.dorveria.handshake.fingerTap
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.json.ChannelHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.RequestPermissionsDialogFragment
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

    /**
     * In a build for the QDDEV_TEST channel the main screen shows the panel's entrance: a finger on
     * it opens the panel, and a finger on the panel's Api reaches that switch; its 权限 opens the
     * permissions dialog, which a finger on its close closes.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theEntranceOpensThePanelWhoseApiAndPermissionsAFingerReaches() {
        // The channel is the manifest's, read once per process: this stands in for that build's.
        val channel = ChannelHolder::class.java.getDeclaredField("channel\$delegate").apply { isAccessible = true }.get(null)
        val read = channel.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        val built = ChannelHolder.channel
        read.set(channel, "QDDEV_TEST")
        signInReturningUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = controller.get()
            gatedTap(activity.findViewById(R.id.textViewDevelopHelperEntrance))
            settle { activity.secondaryFragment is DevelopHelperFragment }
            val panel = activity.secondaryFragment!!.requireView()
            gatedTap(panel.findViewById(R.id.radio_btn_develop_helper_test_b))
            gatedTap(panel.findViewById(R.id.radio_btn_develop_helper_api))
            assertEquals("apis-fd", AuthConfig.getAuthValue())

            gatedTap(panel.findViewById(R.id.btn_docx_develop_helper_permission))
            val shown = { activity.supportFragmentManager.fragments.any { it is RequestPermissionsDialogFragment } }
            settle(until = shown)
            val dialog = activity.supportFragmentManager.fragments.single { it is RequestPermissionsDialogFragment }
            gatedTap(dialog.requireView().findViewById(R.id.image_view_close))
            settle { !shown() }
            assertFalse(shown())
        } finally {
            read.set(channel, built)
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
