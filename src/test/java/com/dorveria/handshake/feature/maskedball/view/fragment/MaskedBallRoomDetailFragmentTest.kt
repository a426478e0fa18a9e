/*
 * Opens a party's room detail inside MainActivity as a signed-in returning user, with every
 * Retrofit client (network4, network5 and flashtalkv2) pointed at one FakeServer. The fake answers
 * the topic, an application whose status is talking_over, and a room with two members whose end
 * time is an hour before the application's date_now. MaskedBallHelper.showApplicationDetail puts
 * the page in the activity's secondary slot. The test waits for the list to fill, taps the bottom
 * button with a simulated finger, and expects the secondary slot to hold SayHelloFragment.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.MaskedBallHelper
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A party after its talk: a member opens a party whose talk ended an hour ago and, by
 * finger on 打招呼, opens the greeting to the others who were in the room.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class MaskedBallRoomDetailFragmentTest {

    @Test
    fun sayHelloAfterTheTalkOpensTheGreeting() {
        signInReturningUser()
        // The application's date_now is one hour after the room's date_end, so the page sees a
        // talk that has already ended.
        val now = "2020-01-01T11:00:00+0800"
        val server = FakeServer(mapOf(
            "GET /topics/t1" to """{"id":"t1","name":"T"}""",
            "GET /applications/a1" to """{"id":"a1","status":"talking_over","date_now":"$now","topic":{"id":"t1"}}""",
            "GET /application/a1/room_detail" to
                """{"room":{"id":"r1","date_end":"2020-01-01T10:00:00+0800"},"members":[{"user_id":"u1"},{"user_id":"u2"}]}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // Opening by application id "a1" drives the page's loads of /applications/a1, its
            // room_detail and /topics/t1.
            MaskedBallHelper.showApplicationDetail(controller.get(), applicationId = "a1")
            // This is a lambda with a safe cast, so it yields null until the room detail page
            // occupies the secondary slot.
            val page = { controller.get().secondaryFragment as? MaskedBallRoomDetailFragment }
            // loaded: the topic and the room's members are listed
            settle { (page()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0) > 1 }
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            // The tap goes through the window's decor view, as a real touch would, onto the button
            // with id button_fixed2.
            fingerTap(controller.get().window.decorView, page()!!.requireView().findViewById(R.id.button_fixed2))
            settle { controller.get().secondaryFragment is SayHelloFragment }
            assertTrue(controller.get().secondaryFragment is SayHelloFragment)
        } finally {
            // The activity is taken through pause and stop before destroy, and then the signed-in
            // session is dropped.
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
