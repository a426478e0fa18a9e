package com.dorveria.handshake.feature.groupchat.view.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.blinddate.model.helper.GiftRequest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.MarkConversationReadEvent
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Job "read a group chat": when the room page of a topic is asked to mark its chat read, it marks
 * the conversation read and tells the screens that show unread badges and notifications for it.
 * Job "voice room": each member has a seat a finger can tap (the tap asks for the gift/profile card
 * of that member), and the room menu's rows show their titles.
 * Job "room menu": a room whose current question loaded is marked as having a question list,
 * which the more menu offers.
 */
@RunWith(RobolectricTestRunner::class)
class GroupChatDetailFragmentTest {

    @Test
    fun markingTheChatReadTellsTheConversationListeners() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(emptyMap())
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        EMClient.getInstance().chatManager().getConversation("c1", EMConversation.EMConversationType.GroupChat, true)
        val read = mutableListOf<String>()
        val subscription = RxBus.toObservable(ConversationRef::class.java).subscribe { read += it.conversationId }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val room = GroupChatDetailFragment.newInstance(topicId = "t1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            read.clear()
            RxBus.post(MarkConversationReadEvent("t1", "c1", "c1"))
            settle { read.isNotEmpty() }
            assertEquals(listOf("c1"), read)
        } finally {
            subscription.unsubscribe()
            controller.destroy()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun eachMemberHasATappableSeatAndTheMenuRowsShowTheirTitles() {
        PrefsStore.putString("token", """{"access_token":"a","refresh_token":"r","uid":"u1"}""")
        PrefsStore.putString("account", """{"uid":"u1"}""")
        UserSession.load()
        val server = FakeServer(mapOf("GET /application/a1/agora_room_members" to "{}",
            "GET /application/a1/room_detail" to """{"room":{"id":"r1"},"members":[{"user_id":"u1","user_nickname":"Me"},""" +
                """{"user_id":"u2","user_nickname":"Ann"},{"user_id":"u3","user_nickname":"Bo"}]}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val asked = mutableListOf<String>()
        val subscription = RxBus.toObservable(GiftRequest::class.java).subscribe { asked += it.userId }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val room = GroupChatDetailFragment.newInstance(topicId = "t1", applicationId = "a1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            val seats = room.requireView().findViewById<ViewGroup>(R.id.pairchat_members)
            settle { seats.getChildAt(2).findViewById<TextView>(R.id.members_item_nickname_text).text.isNotEmpty() }
            for (i in 0 until 3) {
                fingerTap(controller.get().window.decorView, seats.getChildAt(i).findViewById(R.id.members_item_avatar_view))
                settle(Duration.ofMillis(100)) { asked.size > i }
            }
            assertEquals(listOf("u1", "u2", "u3"), asked)

            room.requireView().findViewById<View>(R.id.iv_more).performClick()
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ViewGroup>(R.id.rv_more_menu_item)
            assertTrue((0 until menu.childCount).all { menu.getChildAt(it).findViewById<TextView>(R.id.title_view).text.isNotEmpty() })
            assertTrue(menu.childCount > 0)
        } finally {
            subscription.unsubscribe()
            controller.destroy()
            UserSession.logout()
        }
    }

    @Test
    fun aRoomWithAQuestionOffersItsQuestionListInTheMenu() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf(
            "GET /application/a1/room_detail" to """{"room":{"id":"r1"},"members":[]}""",
            "GET /application/a1/agora_room_members" to "{}",
            "GET /rooms/r1/question/current" to """{"question":{}}""",
        ))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val room = GroupChatDetailFragment.newInstance(topicId = "t1", applicationId = "a1", roomId = "r1", chatId = "c1")
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, room).commitNow()
            settle { room.roomState?.currentQuestion != null }
            // The room menu offers the question list (MoreMenuPopWindow.isQuestionAdmin) on this flag.
            assertEquals(true, room.roomState?.existRoomQuestionList)
        } finally {
            controller.destroy()
        }
    }
}
