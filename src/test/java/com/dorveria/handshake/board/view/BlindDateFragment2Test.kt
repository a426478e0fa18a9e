package com.dorveria.handshake.board.view

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.blinddate.model.helper.GiftRequest
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GiveGiftDialog
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GuestApplicationCheckAdultDialog
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMTextMessageBody
import io.agora.rtc.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Blind-date room, apply to be a guest: a listener in a started blind-date room taps 上麦申请 by finger; with
 * no age on the account, the room asks to confirm being an adult first. Sending a text: a listener types in the room's
 * chat input and taps 发送 by finger; the text goes to the room's IM group, the input clears (the send toolbar animates
 * closed) and the listener's speaking turn is reported. Each of the four guest seats stands in its own place: a finger on
 * a guest's seat (嘉宾A to 嘉宾D, their videos on) asks for the gift panel of that guest. Two texts sent by finger show as
 * rows in the room's chat, mine at the end side, and the emoji keyboard opens inside the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BlindDateFragment2Test {

    /** MainActivity with the blind-date room r1 (answered as [room], with [members]) shown over home. */
    private fun openRoom(room: String, members: String = "[]"): Pair<ActivityController<MainActivity>, FakeServer> {
        val server = FakeServer(mapOf(
            "GET /rooms/r1" to room,
            "GET /rooms/r1/room_members" to """{"members":$members}""",
            "GET /rooms/r1/audience_members" to "[]"))
        com.dorveria.handshake.network2.ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        BlindDateFragment2.newInstance("r1").postShowEvent()
        return controller to server
    }

    @Test
    fun aListenerAsksForTheMicAndIsAskedForTheirAge() {
        signInReturningUser()
        val (controller, _) = openRoom("""{"id":"r1","status":"started"}""")
        try {
            val apply = { (controller.get().secondaryFragment as? BlindDateFragment2)?.view?.findViewById<View>(R.id.textView_bottom_shangmaishengqing_text) }
            settle { apply()?.isShown == true }
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            fingerTap(controller.get().window.decorView, apply()!!)
            shadowOf(Looper.getMainLooper()).idle()
            settle { controller.get().supportFragmentManager.fragments.any { it is GuestApplicationCheckAdultDialog } }
            assertTrue(controller.get().supportFragmentManager.fragments.any { it is GuestApplicationCheckAdultDialog })
        } finally {
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }

    @Test
    fun aListenerSendsATextByFingerToTheRoomsGroup() {
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        val (controller, server) = openRoom("""{"id":"r1","status":"started","chat_id":"g1"}""")
        try {
            val room = { (controller.get().secondaryFragment as? BlindDateFragment2)?.view }
            settle { room()?.findViewById<View>(R.id.et_input)?.isShown == true }
            val input = room()!!.findViewById<EditText>(R.id.et_input)
            input.setText("大家好") // typed
            Thread.sleep(600) // a tap within 500 ms of another test's tap is dropped
            fingerTap(controller.get().window.decorView, room()!!.findViewById(R.id.tv_send))
            settle(Duration.ofMillis(20)) { server.requests.any { it.startsWith("POST /crowd_members/u1/msg") } }
            assertEquals("大家好", (EMClient.getInstance().chatManager().getConversation("g1").lastMessage.body as EMTextMessageBody).message)
            assertEquals("", input.text.toString())
            assertTrue(server.requests.any { it.startsWith("POST /crowd_members/u1/msg") })
        } finally {
            controller.pause().stop().destroy()
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }

    @Test
    fun twoTextsSentByFingerShowInTheChatAndTheEmojiGridOpensInsideTheWindow() {
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        val (controller, _) = openRoom("""{"id":"r1","status":"started","chat_id":"g2","date_end":"2099-01-01T00:00:00+0800"}""")
        try {
            val decor = controller.get().window.decorView
            val room = { (controller.get().secondaryFragment as? BlindDateFragment2)?.view }
            settle { room()?.findViewById<View>(R.id.et_input)?.isShown == true }
            val inWindow = { v: View -> val r = Rect(); v.isShown && v.height > 0 && v.getGlobalVisibleRect(r) && Rect(0, 0, decor.width, decor.height).contains(r) }
            val texts = listOf("第一句", "第二句")
            texts.forEach { text ->
                room()!!.findViewById<EditText>(R.id.et_input).setText(text) // typed
                Thread.sleep(600) // a tap within 500 ms of another tap is dropped
                fingerTap(decor, room()!!.findViewById(R.id.tv_send))
                settle { shownTexts(room()!!.findViewById(R.id.rv_messages)).contains(text) }
            }
            // both rows show, mine at the end side
            val messages = room()!!.findViewById<RecyclerView>(R.id.rv_messages)
            val rows = (0 until messages.childCount).mapNotNull { messages.getChildAt(it).findViewById<TextView>(R.id.tv_chat_item_text) }
            assertEquals(texts, rows.map { it.text.toString() })
            rows.forEach { row ->
                val r = Rect().also { row.getGlobalVisibleRect(it) }
                assertTrue(inWindow(row) && r.left > decor.width / 2)
            }
            // the emoji keyboard opens inside the window
            Thread.sleep(600)
            fingerTap(decor, room()!!.findViewById(R.id.emojiButton))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(inWindow(room()!!.findViewById(R.id.indicatorList)))
            assertTrue(inWindow(room()!!.findViewById(R.id.emojiContainer)))
            assertTrue(shownTexts(room()!!.findViewById(R.id.indicatorList)).isNotEmpty())
        } finally {
            controller.pause().stop().destroy()
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }

    @Test
    fun aFingerOnEachGuestsSeatReachesThatGuest() {
        signInReturningUser()
        val guests = listOf("嘉宾A", "嘉宾B", "嘉宾C", "嘉宾D").mapIndexed { i, name ->
            """{"id":"m$i","role":"guest","user_id":"u${i + 2}","a_id":${i + 2},"user_info":{"nickname":"$name"}}""" }
        val (controller, _) = openRoom("""{"id":"r1","status":"started"}""", guests.joinToString(",", "[", "]"))
        val asked = mutableListOf<String>()
        val subscription = RxBus.toObservable(GiftRequest::class.java).subscribe { asked += it.userId }
        try {
            val room = { (controller.get().secondaryFragment as? BlindDateFragment2)?.view }
            val seats = listOf(R.id.ic_guest_left_top, R.id.ic_guest_right_top, R.id.ic_guest_left_bottom, R.id.ic_guest_right_bottom)
            settle { room()?.findViewById<View>(seats[0])?.isShown == true }
            // the guests' videos arrive
            (2..5).forEach { BlindDateConferenceHelper.onRemoteVideoStateChanged(it, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0) }
            shadowOf(Looper.getMainLooper()).idle()
            seats.forEachIndexed { i, seat ->
                Thread.sleep(600) // a tap within 500 ms of another tap is dropped
                fingerTap(controller.get().window.decorView, room()!!.findViewById(seat))
                settle(Duration.ofMillis(20)) { asked.size > i }
            }
            // each tap asks for the gift panel of the guest in that seat
            assertEquals(listOf("u2", "u3", "u4", "u5"), asked)
            assertTrue(controller.get().supportFragmentManager.fragments.any { it is GiveGiftDialog })
        } finally {
            subscription.unsubscribe()
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
