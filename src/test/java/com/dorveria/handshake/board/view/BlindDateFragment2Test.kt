package com.dorveria.handshake.board.view

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GuestApplicationCheckAdultDialog
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMTextMessageBody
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
 * Jobs 36 and 37 (blind-date room, apply to be a guest): a listener in a started blind-date room taps 上麦申请 by finger; with
 * no age on the account, the room asks to confirm being an adult first. Sending a text: a listener types in the room's
 * chat input and taps 发送 by finger; the text goes to the room's IM group, the input clears (the send toolbar animates
 * closed) and the listener's speaking turn is reported.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class BlindDateFragment2Test {

    /** MainActivity with the blind-date room r1 (answered as [room], no members yet) shown over home. */
    private fun openRoom(room: String): Pair<ActivityController<MainActivity>, FakeServer> {
        val server = FakeServer(mapOf(
            "GET /rooms/r1" to room,
            "GET /rooms/r1/room_members" to """{"members":[]}""",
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
}
