package com.dorveria.handshake.feature.groupchat.view.fragment

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import com.dorveria.handshake.feature.maskedball.model.event.MarkConversationReadEvent
import com.dorveria.handshake.settle
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "read a group chat": when the room page of a topic is asked to mark its chat read, it marks
 * the conversation read and tells the screens that show unread badges and notifications for it.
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
