/*
 * Exercises MessageSender's text paths, using an EMClient listener that collects delivered
 * messages and a FakeServer for the push-setting and censor routes. setUp writes a purifier word
 * list containing badword, reloads it and saves IM credentials without logging in to IM. The group
 * test checks delivery, storage, the censor report and that sensitive text is refused. The private
 * test checks that em_ignore_notification follows the recipient's is_push_chat_msg, that success
 * and failure events reach RxBus, and that a send after signing out fails and stores nothing.
 * await idles the main looper so work posted there can complete.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import android.os.Looper
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.app.purifier.helper.PurifierUpdater
import com.dorveria.handshake.audio.file.StoragePaths
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageFailedEvent
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageSuccessfullyEvent
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.settle
import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable
import java.io.File

/**
 * Chat one-to-one, party group chat: MessageSender sends a text to a group or a user on
 * the in-memory IM stand-in; the purifier and the recipient's push setting shape what is sent.
 */
@RunWith(RobolectricTestRunner::class)
class MessageSenderTest {
    /**
     * Every message delivered to the listener during one test; assertions compare its size before
     * and after a send.
     */
    private val received = mutableListOf<EMMessage>()
    /**
     * Only onMessageReceived records anything; the other callbacks are required by the interface
     * and left empty.
     */
    private val listener = object : EMMessageListener {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) { received += messages.orEmpty() }
        override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {}
        override fun onMessageRead(messages: MutableList<EMMessage>?) {}
        override fun onMessageDelivered(messages: MutableList<EMMessage>?) {}
        override fun onMessageRecalled(messages: MutableList<EMMessage>?) {}
        override fun onMessageChanged(message: EMMessage?, change: Any?) {}
    }
    private lateinit var server: FakeServer

    /** Subscribes and runs the main looper until the stream ends; returns its item or its error. */
    private fun <T> Observable<T>.await(): Any? {
        // result holds the last item or the error; done turns true only on error or completion, so
        // a stream that emits and then completes reports its item.
        var result: Any? = null
        var done = false
        val sub = subscribe({ result = it }, { result = it; done = true }, { done = true })
        // Gives up after five seconds and returns whatever arrived, so a stream that never ends
        // fails an assertion instead of hanging the test.
        val deadline = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < deadline) {
            // Each pass runs the tasks queued on the main looper, then sleeps briefly so work on
            // other threads can progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Unsubscribing after a timeout keeps a late emission from changing result.
        sub.unsubscribe()
        return result
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.init(app)
        StoragePaths.setContext(app)
        // The word list maps a category to banned words; writing it and then loading puts badword
        // in force for these tests.
        File(PurifierUpdater.getPurifierFilePath()).apply { parentFile?.mkdirs() }.writeText("{\"严重\":[\"badword\"]}")
        PurifierHelper.loadConfig(true)
        // Logging the IM client out clears state left by earlier tests.
        EMClient.getInstance().logout(true, null)
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("{\"username\":\"me\",\"password\":\"pw\"}", LoginCredentials::class.java))
        // Only u2's push lookup and the censor report are routed; any other path, such as u3's
        // lookup, fails.
        server = FakeServer(mapOf("GET /accounts/u2/simple" to "{\"is_push_chat_msg\":true}", "POST /send_chat_to_censor" to "{}"))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        // Registered here and removed in tearDown, so the listener only collects during this test.
        EMClient.getInstance().chatManager().addMessageListener(listener)
    }

    @After
    fun tearDown() = EMClient.getInstance().chatManager().removeMessageListener(listener)

    @Test
    fun groupTextIsDeliveredAndReportedButSensitiveTextIsNotSent() {
        // The third argument, t9, is expected in the censor request body checked below.
        assertEquals(true, MessageSender.sendGroupText("g1", "hello", "t9").await())
        val message = received.single()
        assertEquals("g1", message.to)
        assertEquals("hello", (message.body as EMTextMessageBody).message)
        // Group texts carry em_ignore_notification true.
        assertEquals(true, message.getBooleanAttribute("em_ignore_notification", false))
        // The sent message is stored in the g1 conversation exactly once.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("g1").allMessages.size)
        // The censor report may arrive after await returns, so wait for it rather than checking at
        // once.
        settle { server.requests.isNotEmpty() }
        assertTrue(server.requests.single().let { it.startsWith("POST /send_chat_to_censor") && "t9" in it && "hello" in it })

        // The text contains the listed word, so the stream ends with an error instead of an item.
        val error = MessageSender.sendGroupText("g1", "a badword here").await()
        assertTrue(error is IllegalStateException)
        // Counts are unchanged: the refused text was neither delivered nor stored.
        assertEquals(1, received.size)
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("g1").allMessages.size)
    }

    @Test
    fun privateTextFollowsTheRecipientsPushSettingAndFailsWithoutImLogin() {
        // Both event types go into one list, so count and kind can be checked together.
        val events = mutableListOf<Any>()
        val subs = listOf(RxBus.observe(SendMessageSuccessfullyEvent::class.java).subscribe { events += it },
            RxBus.observe(SendMessageFailedEvent::class.java).subscribe { events += it })

        // The recipient wants chat pushes: the message goes out with notification on.
        assertEquals(true, MessageSender.sendChatTextMessage("hxFriend", "hi", userId = "u2", ignoreNotification = false).await())
        // lastMessage is the message just sent, whose attribute reflects the push lookup.
        val sent = EMClient.getInstance().chatManager().getConversation("hxFriend").lastMessage
        // Read with default true, so false proves the attribute was written as false.
        assertEquals(false, sent.getBooleanAttribute("em_ignore_notification", true))
        // The lookup hits u2's simple-account route, which answers is_push_chat_msg true.
        assertTrue(server.requests.any { it.startsWith("GET /accounts/u2/simple") })
        settle { events.isNotEmpty() }
        // The success event carries the recipient, the text and the message's own timestamp.
        assertEquals(SendMessageSuccessfullyEvent("hxFriend", "hi", sent.msgTime), events.single())

        // A failed setting lookup counts as "no pushes".
        assertEquals(true, MessageSender.sendChatTextMessage("hxOther", "hi", userId = "u3", ignoreNotification = false).await())
        // u3 has no route, so the lookup fails and the message is marked to ignore notifications;
        // read with default false, true must have been written.
        assertEquals(true, EMClient.getInstance().chatManager().getConversation("hxOther").lastMessage
            .getBooleanAttribute("em_ignore_notification", false))

        // Signed out: the IM login fails, nothing is stored and the failure is announced.
        UserSession.logout()
        // Ending both the app session and the IM session makes the next send log in again, and
        // that login fails.
        EMClient.getInstance().logout(true, null)
        events.clear()
        assertTrue(MessageSender.sendChatTextMessage("hxFriend", "late").await() is Throwable)
        settle { events.isNotEmpty() }
        assertTrue(events.single() is SendMessageFailedEvent)
        // The failed send leaves no hxFriend conversation behind.
        assertNull(EMClient.getInstance().chatManager().getConversation("hxFriend"))
        // Unsubscribing stops these RxBus handlers from collecting events after the test.
        subs.forEach { it.unsubscribe() }
    }
}
