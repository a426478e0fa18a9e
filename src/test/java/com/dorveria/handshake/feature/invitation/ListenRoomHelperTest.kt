/*
 * Starts MainActivity, then builds a signed-in session from a stored token and account. Both
 * flashtalk RetrofitClient instances point at one FakeServer, so requests through either reach it.
 * The test posts two ListenRoomRequestEvents on RxBus and listens for FragmentAnimConfig events to
 * see which fragment opens.
 */
package com.dorveria.handshake.feature.invitation

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.invitation.event.ListenRoomRequestEvent
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job "invitation": a listen-room request reaches the helper that the main screen registers; it
 * joins the room and opens the room the server names; a request without a room id is dropped.
 */
@RunWith(RobolectricTestRunner::class)
class ListenRoomHelperTest {

    @Test
    fun mainActivityJoinsTheRequestedRoom() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The token and account are written before UserSession.load is called.
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val server = FakeServer(mapOf("POST /rooms/r1/join" to "{}",
            "GET /room_invite_info" to """{"topic":"t1","room_chat_id":"c1","title":"T"}"""))
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val opened = mutableListOf<Any>()
        // Each FragmentAnimConfig posted on the bus carries the fragment being opened; collecting
        // them records where the helper navigated.
        val subscription = RxBus.toObservable(FragmentAnimConfig::class.java).subscribe { opened += it.fragment }

        // This request has an empty room id; the first recorded request is the r1 join, so it
        // reached no server.
        RxBus.post(ListenRoomRequestEvent(ListenRoomHelper.RoomInfo("", "i0")))
        RxBus.post(ListenRoomRequestEvent(ListenRoomHelper.RoomInfo("r1", "i1")))
        settle { opened.isNotEmpty() }
        // The join carries the invite id as a query parameter, and the invite-info request follows
        // it; take(2) ignores any later requests.
        assertEquals(listOf("POST /rooms/r1/join?invite_id=i1", "GET /room_invite_info"), server.requests.take(2))
        // single() also fails on two fragments, so the dropped request opened nothing.
        assertTrue(opened.single() is GroupChatDetailFragment)

        // Stops the list from collecting events that are posted after this test.
        subscription.unsubscribe()
        controller.pause().stop().destroy()
        UserSession.logout() // the session is process-wide
    }
}
