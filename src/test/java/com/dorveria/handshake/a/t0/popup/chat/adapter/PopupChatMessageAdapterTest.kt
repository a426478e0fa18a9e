/*
 * Robolectric test of how PopupChatMessageAdapter picks row kinds for a radio room's chat. It logs
 * into the Hyphenate client and inserts eight messages into the room1 chat-room conversation. It
 * then loads them through PopupChatDataHelper, with room1 as the bus's chat room and "cap" as its
 * only captain, and checks each row's view type and title.
 */
package com.dorveria.handshake.a.t0.popup.chat.adapter

import com.dorveria.handshake.a.t0.popup.chat.adapter.PopupChatMessageAdapter.MessageType
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.feature.popup.view.datahelper.PopupChatDataHelper
import com.dorveria.handshake.popup.model.PopupChatBus
import com.dorveria.handshake.tracking.SensorsEventParams
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Job: the popup (radio) group chat shows each message of the room with the row kind its sender
 * and content call for.
 */
@RunWith(RobolectricTestRunner::class)
class PopupChatMessageAdapterTest {

    @Test
    fun messagesGetTheirRowKinds() {
        // Logging out first means the login below does not start from a session an earlier test
        // left behind.
        EMClient.getInstance().logout(true, null)
        EMClient.getInstance().login("me", "pw", object : EMCallBack {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String?) {}
            override fun onProgress(progress: Int, status: String?) {}
        })
        // The final true creates the conversation when it does not exist yet.
        val conversation = EMClient.getInstance().chatManager().getConversation("room1", EMConversation.EMConversationType.ChatRoom, true)
        val image = File.createTempFile("pic", ".jpg")
        fun text(from: String, vararg attrs: Pair<String, String>) = EMMessage.createTxtSendMessage("t", "room1")
            .apply { setFrom(from); attrs.forEach { setAttribute(it.first, it.second) } }
        fun picture(from: String) = EMMessage.createImageSendMessage(image.path, false, "room1").apply { setFrom(from) }
        val sysInfo = "gk_conference_op" to "gk_sysinfo"
        val answer = "extension_type" to "station_answer"
        // Senders (me, the captain cap, the friend fr) are mixed with plain text, pictures, and
        // system-info or station-answer attributes, so each of the eight expected row kinds comes
        // up once, in this order.
        val messages = listOf(text("me", sysInfo), picture("me"), text("me", answer), text("me"),
            picture("cap"), picture("fr"), text("fr", answer), text("fr"))
        messages.forEach { conversation.insertMessage(it) }

        val helper = PopupChatDataHelper()
        helper.popupChatBus = PopupChatBus(Gson().fromJson("{\"chat_room_id\":\"room1\"}", com.dorveria.handshake.api.model.RideSession::class.java), null)
        helper.chatCaptainList = listOf(Gson().fromJson("{\"captain_id\":\"cap\"}", CaptainItem::class.java))
        // Blocking on the reload means the adapter is built only after all eight messages are
        // loaded.
        helper.reloadConversation().toBlocking().single()
        val adapter = PopupChatMessageAdapter(helper, 0, SensorsEventParams())

        // System info wins over "self"; a captain's picture still shows as captain text.
        assertEquals(listOf(MessageType.SYS_TEXT, MessageType.SELF_IMG, MessageType.SELF_QUESTION_ANSWER, MessageType.SELF_TEXT,
            MessageType.CAPTAIN_TEXT, MessageType.FRIEND_IMG, MessageType.FRIEND_QUESTION_ANSWER, MessageType.FRIEND_TEXT),
            (0 until adapter.itemCount).map { MessageType.fromOrdinal(adapter.getItemViewType(it)) })
        // Each row's title is its message id, in insertion order; the position one past the last
        // row gives null rather than throwing.
        assertEquals(messages.map { it.msgId }, (0 until adapter.itemCount).map { adapter.titleAt(it) })
        assertNull(adapter.titleAt(adapter.itemCount))
        // Deleting the conversation with its messages leaves room1 empty for later tests.
        EMClient.getInstance().chatManager().deleteConversation("room1", true)
    }
}
