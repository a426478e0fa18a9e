/*
 * Opens GroupingFragment2 for application a1 in a bare host activity against a fake server and
 * follows what the late-join answer leads to. A placed answer must put one chat-state request on
 * the bus, hide the avatar and join the voice room of the given chat. A 400 with the retry code
 * must lead to exactly one more late-join request; here that request gets an unplaced answer and
 * the screen ends on the failure fragment. Each test destroys its own controller. The first also
 * leaves the conference, because ConferenceHelper's state outlives the activity.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.view.View
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag as ChatStateRequest
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job: a late joiner waits on the grouping screen until the server places them in a room; a
 * "retry soon" answer asks again later, and no room ends on the failure screen.
 */
@RunWith(RobolectricTestRunner::class)
class GroupingFragment2Test {

    private fun open(server: FakeServer): Pair<org.robolectric.android.controller.ActivityController<GKActivityTest.HostActivity>, GroupingFragment2> {
        // The client is set before the fragment is added, so its first late-join request already
        // reaches this server.
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        // The fragment is created for topic t1 and application a1; the a1 is what the request
        // paths below carry.
        val fragment = GroupingFragment2.create("t1", "a1", null, "Ann", "topic", null, null, null)
        controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
        return controller to fragment
    }

    @Test
    fun placedInARoomTheGroupingEnds() {
        val states = mutableListOf<ChatStateRequest>()
        // Subscribed before the fragment opens, so the event sent on a placed answer is not
        // missed.
        val sub = RxBus.observe(ChatStateRequest::class.java).subscribe { states += it }
        val server = FakeServer(mapOf("POST /application/a1/late_joined" to """{"is_distributed":true,"chat_id":"c1"}""",
            "GET /application/a1/agora_conference" to """{"token":"tk","channel_id":"ch1"}"""))
        val (controller, fragment) = open(server)

        settle(timeoutMillis = 15000) { states.isNotEmpty() }
        assertEquals(1, states.size)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.image_view_avatar).visibility)
        // When the "grouped" animation ends the voice room of chat c1 is joined.
        settle(timeoutMillis = 15000) { ConferenceHelper.conferenceState != null }
        assertEquals("c1", ConferenceHelper.conferenceState?.chatId)
        // Exactly two requests in this order: the late join, then the conference details for the
        // chat it returned.
        assertEquals(listOf("POST /application/a1/late_joined", "GET /application/a1/agora_conference"), server.requests)
        var left = false
        // Leaving clears the shared conference state, which would otherwise be seen by later
        // tests.
        ConferenceHelper.leaveConference().subscribe { left = true }
        settle(timeoutMillis = 15000) { left }
        sub.unsubscribe()
        controller.destroy()
    }

    @Test
    fun retrySoonAsksAgainAndNoRoomShowsTheFailure() {
        val busy = FakeServer(mapOf("POST /application/a1/late_joined" to """{"code":"grouping_retry_soon"}"""),
            codes = mapOf("POST /application/a1/late_joined" to 400))
        val (controller, _) = open(busy)
        settle(timeoutMillis = 15000) { busy.requests.isNotEmpty() }
        // Once the first request is recorded, the client is swapped, so the retry reaches a server
        // that answers with no room.
        val full = FakeServer(mapOf("POST /application/a1/late_joined" to """{"is_distributed":false}"""))
        RetrofitClient.getInstance().setRetrofit(full.retrofit)

        val shown = { controller.get().supportFragmentManager.fragments.map { it.javaClass.simpleName } }
        settle(timeoutMillis = 15000) { "GroupFailedFragment" in shown() }
        // One request on each server shows the retry code led to exactly one more attempt, not to
        // repeated polling.
        assertEquals(1, busy.requests.size)
        assertEquals(listOf("POST /application/a1/late_joined"), full.requests)
        assertTrue(shown().toString(), "GroupFailedFragment" in shown())
        controller.destroy()
    }
}
