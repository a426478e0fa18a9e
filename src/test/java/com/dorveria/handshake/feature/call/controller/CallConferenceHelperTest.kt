/*
 * Walks a one-to-one voice call through MainActivity: the chat's call button, the call dialog,
 * leaving it for the floating window and coming back, and hang-up. The fake server, reached
 * through the flashtalkv3 RetrofitClient, answers call creation with id call1 and answers its
 * deletion. The dialog is looked up by its fragment tag on every check, since it goes away and
 * comes back during the test. The finally block hangs up through CallConferenceHelper and signs
 * out, so no call or session is left for later tests.
 */
package com.dorveria.handshake.feature.call.controller

import android.view.View
import androidx.fragment.app.DialogFragment
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * One-to-one voice call: the call button of a chat starts a call and opens its call
 * screen; left while the call is on, the call shows in the floating window, which is gone (and
 * takes no touch) before; a finger on the window brings the screen back, whose hang-up ends the call.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class CallConferenceHelperTest {

    @Test
    fun theChatsCallButtonOpensTheCallScreen() {
        signInReturningUser()
        val server = FakeServer(mapOf("POST /calls" to """{"id":"call1"}""", "DELETE /calls/call1" to "{}"))
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // The floating window is part of the activity's layout and must be GONE before any
            // call starts.
            val floating = controller.get().findViewById<View>(R.id.view_call_conference_floating_window)
            assertEquals(View.GONE, floating.visibility)
            ChatDetailFragment.newInstance(userId = "u2", chatId = "hx2").start()
            settle { controller.get().secondaryFragment is ChatDetailFragment }
            val chat = controller.get().secondaryFragment as ChatDetailFragment
            val decor = controller.get().window.decorView
            fingerTap(decor, chat.requireView().findViewById<View>(R.id.fragment_chat_detail__call_button))
            // Returns null once no fragment with that tag is attached.
            val screen = { controller.get().supportFragmentManager.findFragmentByTag("ChatVoiceCallDialogFragment") as DialogFragment? }
            settle { screen()?.dialog?.isShowing == true }
            assertTrue(screen()!!.requireDialog().isShowing)
            // While the call screen is open, the floating window stays hidden.
            assertEquals(View.GONE, floating.visibility)

            // Back leaves the call screen but not the call, so the floating window has to appear.
            screen()!!.requireDialog().onBackPressed()
            settle { screen() == null }
            assertEquals(View.VISIBLE, floating.visibility)

            Thread.sleep(600) // the tap gate lets one tap through every 500 ms
            fingerTap(decor, floating)
            settle { screen()?.dialog?.isShowing == true }
            Thread.sleep(600)
            // The hang-up button is in the dialog's own window, so the tap goes through that
            // window's decor view, not the activity's.
            val screenWindow = screen()!!.requireDialog().window!!.decorView
            fingerTap(screenWindow, screenWindow.findViewById(R.id.voice_call_hang_up_button))
            // Hanging up must both close the screen and send the DELETE for call1; after that the
            // helper reports no current call.
            settle { screen() == null && server.requests.contains("DELETE /calls/call1") }
            assertNull(CallConferenceHelper.getCurrentCall())
        } finally {
            // Called again so that a failed assertion still ends any open call.
            CallConferenceHelper.hangUp()
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
