/*
 * Checks fetchChatNotice against a FakeServer chat list. The request must carry page and per_page,
 * and every server row must land in boardItems. Only rows with an IM chat id become participants,
 * each filled from its IM conversation's last message. A second call against a server with no
 * routes checks that a failed request yields success false and null participants. signIn runs
 * first so the IM client is logged in before conversations are created.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Messages tab, conversation list: a chat list page from the server is joined with each IM
 * conversation's last message and unread count.
 */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    /**
     * Seeds the stored token and account, loads UserSession, saves IM credentials and blocks on
     * the IM login; logging the IM client out first keeps conversations from earlier tests out of
     * this one.
     */
    private fun signIn() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        EMClient.getInstance().logout(true, null)
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("{\"username\":\"me\",\"password\":\"pw\"}", LoginCredentials::class.java))
        HXAccountHelper.loginIfSignedIn().toBlocking().single()
    }

    @Test
    fun pageIsJoinedWithConversationsAndFailureIsReported() {
        signIn()
        // The true flag asks the IM client to create the conversation when it does not exist yet.
        val conversation = EMClient.getInstance().chatManager().getConversation("hxA", EMConversation.EMConversationType.Chat, true)
        val last = EMMessage.createTxtSendMessage("see you", "hxA")
        // insertMessage stores the message locally without sending it, giving hxA a known last
        // message and time.
        conversation.insertMessage(last)
        // Three rows: a friend with an IM id, a row with no to_user_chat_id, and a stranger with a
        // character image.
        val server = FakeServer(mapOf("GET /chat/list" to """[
            {"to_user_chat_id":"hxA","to_user_id":"a","is_friend":true,"close_grade":2.7,"to_user_name":"mask",
             "to_user_profile":{"nickname":"Ann","avatar":"ann.png"}},
            {"to_user_id":"noIm","to_user_name":"dropped"},
            {"to_user_chat_id":"hxB","to_user_id":"b","to_user_name":"Masked","to_user_character_url":"m.png",
             "to_user_profile":{"nickname":"Bob"}}]"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)

        val result = fetchChatNotice(2, 20).toBlocking().single()
        assertEquals(true, result.success)
        assertEquals("GET /chat/list?page=2&per_page=20", server.requests.single())
        // boardItems keeps all three raw rows, including the one with no chat id.
        assertEquals(3, result.boardItems!!.size)
        // participants drops the row without a chat id, leaving a and b in server order.
        val (a, b) = result.participants!!.also { assertEquals(2, it.size) }
        // A friend shows the real profile; a masked stranger shows the room name and character.
        assertEquals(listOf("hxA", "Ann", "ann.png", 5), listOf(a.friendHxId, a.friendNickname, a.friendAvatar, a.friendshipNum))
        assertEquals(listOf("hxB", "Masked", "m.png", 0), listOf(b.friendHxId, b.friendNickname, b.friendAvatar, b.friendshipNum))
        assertEquals("see you", a.latestMessage)
        // updateDate comes from the inserted message's own timestamp.
        assertEquals(last.msgTime, a.updateDate)
        // hxB has no conversation, so there is no latest message.
        assertNull(b.latestMessage)

        // A server with no routes fails the request, so the error path is taken.
        RetrofitClient.getInstance().setRetrofit(FakeServer(emptyMap()).retrofit)
        val failed = fetchChatNotice(1, 20).toBlocking().single()
        assertEquals(false, failed.success)
        assertNull(failed.participants)
    }
}
