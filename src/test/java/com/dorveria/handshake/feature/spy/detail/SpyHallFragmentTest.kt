package com.dorveria.handshake.feature.spy.detail

import android.Manifest
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.spy.view.dialog.SpyResultDialog
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.net.api.NetworkInitializer
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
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
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job "who is the spy", from MainActivity as a returning user who allowed the microphone: 谁是卧底
 * opens the hall, which asks the game's socket (served here, reached through -Dhandshake.server)
 * for a match; the room shows its seats, the user readies, gets the word, votes and sees the result.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class SpyHallFragmentTest {

    private val users = (1..6).joinToString(",") { """{"user_id":"u$it","nickname":"玩家$it"}""" }

    /** The game server's messages for each zh_action the app sends. */
    private val answers = mapOf(
        "user_match" to listOf(
            """{"zh_action":"matching","zh_data":{"users":[$users]}}""",
            """{"zh_action":"match_successful","zh_data":{"room":{"id":"r1","chat_room_id":"c1"},"users":[$users],
                |"user_ids":["u1","u2","u3","u4","u5","u6"],"prepared_user_ids":["u2"],"wait_time":30}}""".trimMargin()),
        "prepare_for_game" to listOf(
            """{"zh_action":"init_card","zh_data":{"room_id":"r1","card":"苹果"}}""",
            """{"zh_action":"start_vote","zh_data":{"room_id":"r1"}}"""),
        "vote_for" to listOf(
            """{"zh_action":"end_vote","zh_data":{"room_id":"r1","vote_result":{"u2":5},"is_end":true,"winner":"front",
                |"back_user_ids":["u2"],"front_word":"苹果","back_word":"梨"}}""".trimMargin()))

    @Test
    fun matchedUserReadiesGetsTheWordVotesAndSeesTheResult() {
        val sent = CopyOnWriteArrayList<String>()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = if (request.path != "/production") MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            else MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    sent += text
                    answers[Regex("\"zh_action\":\"(\\w+)\"").find(text)?.groupValues?.get(1)]?.forEach { webSocket.send(it) }
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, null)
                }
            })
        }
        server.start()
        signInReturningUser()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        System.setProperty("handshake.server", "http://127.0.0.1:${server.port}")
        NetworkInitializer.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val activity = controller.get()
            val frame = Duration.ofMillis(20)
            val top = { activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }?.view }
            /** The view [find] gives, once it is shown inside the window (holding [text] if given). */
            fun shown(text: String? = null, find: () -> View?): View {
                val onScreen = { v: View? -> v != null && v.isShown && (text == null || (v as TextView).text.toString() == text) &&
                        Rect().let { v.getGlobalVisibleRect(it) && it.width() > 0 && it.height() > 0 && it.bottom <= v.rootView.height } }
                settle(frame) { onScreen(find()) }
                assertTrue("${find()} $text", onScreen(find()))
                return find()!!
            }
            settle(frame) { activity.findViewById<View>(R.id.entrance_spy)?.isShown == true }
            gatedTap(activity.findViewById(R.id.entrance_spy))
            // Matched: the room's seats hold the six players, and the user is asked to ready.
            val seat2 = shown { top()?.findViewById(R.id.user_item2) }
            assertEquals("玩家2", seat2.findViewById<TextView>(R.id.nickname_view).text.toString())
            shown("已准备") { seat2.findViewById(R.id.match_label) } // 玩家2 came ready
            assertTrue(sent.first().contains("\"user_match\""))
            gatedTap(shown("准备好开始游戏，请点这里") { top()?.findViewById(R.id.hint_ready) })
            shown("你的词：苹果") { top()?.findViewById(R.id.hint_word) }
            gatedTap(shown { seat2.findViewById(R.id.vote_button) })
            assertTrue(sent.last(), sent.last().contains("\"to_user_id\":\"u2\""))
            shown("平民获胜") { activity.supportFragmentManager.fragments.filterIsInstance<SpyResultDialog>().singleOrNull()?.view?.findViewById(R.id.result) }
        } finally {
            controller.pause().stop().destroy()
            System.clearProperty("handshake.server")
            NetworkInitializer.init(RuntimeEnvironment.getApplication())
            server.shutdown()
            UserSession.logout() // the session is process-wide
        }
    }
}
