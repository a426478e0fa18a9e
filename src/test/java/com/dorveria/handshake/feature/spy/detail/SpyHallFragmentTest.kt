package com.dorveria.handshake.feature.spy.detail

import android.Manifest
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.spy.view.dialog.SpyResultDialog
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.net.api.NetworkInitializer
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMTextMessageBody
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
import io.agora.rtc.RtcEngine
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job "who is the spy", from MainActivity as a returning user who allowed the microphone: 谁是卧底
 * opens the hall, which asks the game's socket (served here, reached through -Dhandshake.server)
 * for a match, its rules readable; the room shows its seats, each with its own labels, joins its
 * voice channel, its bottom bar's controls stand in one row, the user opens the input, types and sends
 * a text to the room's chat, and readies, gets the word, votes and sees the result. The socket answers
 * as the README's answer files say.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class SpyHallFragmentTest {

    /** The game server's messages for each zh_action the app sends: the README's answer files, `$u` filled in. */
    private val answers = File("README.md").readText().let { readme ->
        val u = Regex("""\n\s*u='(.*)'""").find(readme)!!.groupValues[1]
        Regex("""cat > target/answers/production/(\w+)\.WS <<'?EOF'?\n(.*?)\n\s*EOF""", RegexOption.DOT_MATCHES_ALL).findAll(readme)
            .associate { m -> m.groupValues[1] to m.groupValues[2].lines().map { it.trim().replace("\$u", u) } }
    }

    /** The channel the RTC stand-in's engine is in, null when none. */
    private fun joinedChannel(): String? = RtcEngine::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
        ?.let { RtcEngine::class.java.getDeclaredField("channel").apply { isAccessible = true }.get(it) as String? }

    @Test
    fun matchedUserReadiesGetsTheWordVotesAndSeesTheResult() {
        val sent = CopyOnWriteArrayList<String>()
        val hallSeen = CountDownLatch(1)
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = if (request.path != "/production") MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            else MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    sent += text
                    if (text.contains("\"user_match\"")) hallSeen.await(10, TimeUnit.SECONDS) // the hall is looked at first
                    answers[Regex("\"zh_action\":\"(\\w+)\"").find(text)?.groupValues?.get(1)]?.forEach { webSocket.send(it) }
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, null)
                }
            })
        }
        server.start()
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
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
            // The hall's rules read whole inside the window.
            val rules = shown { top()?.findViewById<TextView>(R.id.tv_hint)?.takeIf { it.length() > 0 } } as TextView
            val at = IntArray(2).also { rules.getLocationInWindow(it) }
            assertTrue("${at[1]}+${rules.layout.height} in ${rules.rootView.height}", rules.layout.height <= rules.height &&
                    at[1] + rules.height <= rules.rootView.height || rules.canScrollVertically(1))
            hallSeen.countDown()
            // Matched: the room's seats hold the six players, and the user is asked to ready.
            val seats = intArrayOf(R.id.user_item1, R.id.user_item2, R.id.user_item3, R.id.user_item4, R.id.user_item5, R.id.user_item6)
                .map { id -> shown { top()?.findViewById(id) } }
            assertEquals("玩家2", seats[1].findViewById<TextView>(R.id.nickname_view).text.toString())
            fun rect(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
            /** [label] of upper seat [i] lies within that seat, above every lower seat's avatar. */
            fun assertWithItsSeat(i: Int, label: View) {
                val lowerAvatarsTop = seats.drop(3).minOf { rect(it.findViewById(R.id.avatar_view)).top }
                assertTrue("${rect(label)} in ${rect(seats[i])} above $lowerAvatarsTop", rect(seats[i]).contains(rect(label)) && rect(label).bottom < lowerAvatarsTop)
            }
            assertWithItsSeat(1, shown("已准备") { seats[1].findViewById(R.id.match_label) }) // 玩家2 came ready
            assertTrue(sent.first().contains("\"user_match\""))
            // The room asked for its voice channel and joined the one the answer names.
            assertTrue(sent.toString(), sent.any { it.contains("\"joined_room_detail\"") && it.contains("\"room_id\":\"r1\"") })
            settle(frame) { joinedChannel() != null }
            assertEquals("spy-r1", joinedChannel())
            // The bottom bar's controls stand side by side in one row inside the window.
            val bar = intArrayOf(R.id.iv_keyboard, R.id.iv_expand, R.id.iv_exit, R.id.iv_mic, R.id.iv_speaker).map { id -> rect(shown { top()?.findViewById(id) }) }
            assertTrue(bar.toString(), bar.all { it.centerY() == bar[0].centerY() && Rect(0, 0, rules.rootView.width, rules.rootView.height).contains(it) } &&
                    bar.zipWithNext().all { (a, b) -> a.right <= b.left })
            // By finger: the keyboard button opens the input; a typed text sent goes to the room's chat and shows in its list.
            gatedTap(shown { top()?.findViewById(R.id.iv_keyboard) })
            (shown { top()?.findViewById(R.id.edit_text) } as EditText).setText("大家好")
            gatedTap(shown("发送") { top()?.findViewById(R.id.button_send) })
            val chat = { EMClient.getInstance().chatManager().getConversation("c1")?.allMessages.orEmpty().map { (it.body as EMTextMessageBody).message } }
            settle(frame) { chat() == listOf("大家好") }
            assertEquals(listOf("大家好"), chat())
            shown("大家好") { top()?.findViewById<RecyclerView>(R.id.rv_messages)?.getChildAt(0)?.findViewById(R.id.tv_chat_item_text) }
            gatedTap(shown("准备好开始游戏，请点这里") { top()?.findViewById(R.id.hint_ready) })
            shown("你的词：苹果") { top()?.findViewById(R.id.hint_word) }
            val vote = shown { seats[1].findViewById(R.id.vote_button) }
            assertWithItsSeat(1, vote)
            assertWithItsSeat(2, shown { seats[2].findViewById(R.id.vote_button) })
            gatedTap(vote)
            assertTrue(sent.last(), sent.last().contains("\"to_user_id\":\"u2\""))
            shown("平民获胜") { activity.supportFragmentManager.fragments.filterIsInstance<SpyResultDialog>().singleOrNull()?.view?.findViewById(R.id.result) }
        } finally {
            controller.pause().stop().destroy()
            settle(Duration.ofMillis(20)) { joinedChannel() == null } // the room leaves its channel
            System.clearProperty("handshake.server")
            NetworkInitializer.init(RuntimeEnvironment.getApplication())
            server.shutdown()
            EMClient.getInstance().chatManager().deleteConversation("c1", true)
            EMClient.getInstance().logout(true, null)
            UserSession.logout() // the session is process-wide
        }
    }
}
