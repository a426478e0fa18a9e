/*
 * Drives the incoming-call flow in a Robolectric MainActivity. A signed-in user has audio and
 * storage permissions, and a FakeServer answers the application and conference lookups.
 * checkCallStatus must ring the dialog, and a finger on its accept view must leave
 * ConferenceHelper holding the room's chat id. The Retrofit client is pointed at the server before
 * the activity is built and before checkCallStatus runs, so the status and conference requests
 * reach the mapped routes.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import android.Manifest
import android.view.View
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.conference.view.dialogfragment.IncomingDialogFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "answer a room call": when a talking room's call arrives, the incoming-call dialog rings,
 * and a finger on accept joins the room's voice channel.
 */
@RunWith(RobolectricTestRunner::class)
class MaskedBallHelperTest {

    @Test
    fun aTalkingRoomRingsAndAcceptingJoinsTheCall() {
        signInReturningUser()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Status "talking" with room_chat_id c1 is the case expected to ring; the conference route
        // supplies the token and channel used when joining.
        val server = FakeServer(mapOf(
            "GET /applications/a1" to """{"id":"a1","status":"talking","room_chat_id":"c1","room_id":"r1","topic":{"id":"t1","name":"T"}}""",
            "GET /application/a1/agora_conference" to """{"token":"tk","channel_id":"ch1"}""",
        ))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // A lambda rather than a value, so each call rereads the fragment manager and sees
            // dialogs added after checkCallStatus.
            val dialogs = { controller.get().supportFragmentManager.fragments.filterIsInstance<IncomingDialogFragment>() }
            MaskedBallHelper.checkCallStatus("a1")
            // settle repeats until the condition holds, giving the asynchronous status fetch time
            // to finish and the dialog time to attach.
            settle { dialogs().isNotEmpty() }
            Thread.sleep(600) // a second tap within 500 ms is dropped
            // single() also asserts that exactly one incoming dialog was shown for the one call.
            val accept = dialogs().single().requireDialog().findViewById<View>(R.id.call_model_view)
            fingerTap(accept.rootView, accept)
            // Joining completes asynchronously, so wait for conferenceState to appear before
            // reading its chat id.
            settle { ConferenceHelper.conferenceState != null }
            assertEquals("c1", ConferenceHelper.conferenceState?.chatId)
            var left = false
            // Leaving inside the try keeps ConferenceHelper's shared state from carrying into
            // other tests; the flag turns true once leaveConference emits.
            ConferenceHelper.leaveConference().subscribe { left = true }
            settle { left }
        } finally {
            // Runs even when an assertion fails, tearing the activity down and ending the
            // process-wide UserSession.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
