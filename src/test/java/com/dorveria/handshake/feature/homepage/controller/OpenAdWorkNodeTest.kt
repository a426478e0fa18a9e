package com.dorveria.handshake.feature.homepage.controller

import android.os.Looper
import android.widget.ImageView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.parlor.view.fragment.ParlorListFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.openad.dialog.OpenAdDialogFragment
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Start-up pop-ups: a returning user starts the app and the board's open-screen ad shows
 * in front of the home tab once its picture loaded; a finger on the picture opens the ad's route
 * (here the parlor list).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class OpenAdWorkNodeTest {

    @Test
    fun theOpenScreenAdTappedOpensItsRoute() {
        signInReturningUser()
        val server = FakeServer(mapOf("GET /boards/app_open_ad" to
            """{"values":[{"ad_id":7,"ad_type":"parlors","ad_image":"drawable://${R.drawable.newbie_gift}"}]}"""))
        BoardsClient.getInstance().setRetrofit(server.retrofit)
        // A new process starts with the pop-up flow idle; an earlier test in this JVM may have left
        // it waiting on a request whose answer its reset main looper dropped.
        val flow = HomepageWorkFlowHelper::class.java.getDeclaredField("currentFlow").apply { isAccessible = true }.get(HomepageWorkFlowHelper)
        flow.javaClass.getDeclaredField("started").apply { isAccessible = true }.setBoolean(flow, false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragments = { controller.get().supportFragmentManager.fragments }
        try {
            settle { fragments().any { it is OpenAdDialogFragment } }
            val ad = fragments().filterIsInstance<OpenAdDialogFragment>().single()
            val picture = ad.requireDialog().findViewById<ImageView>(R.id.open_ad_dialog_iv_bg)
            settle { picture.drawable != null }
            assertFalse(fragments().any { it is ParlorListFragment })
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            fingerTap(picture.rootView, picture)
            shadowOf(Looper.getMainLooper()).idle()
            settle { fragments().any { it is ParlorListFragment } }
            assertTrue(fragments().any { it is ParlorListFragment })
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
