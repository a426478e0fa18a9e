package com.dorveria.handshake.feature.maskedball.view.fragment

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.helper.SayHelloHelper
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMTextMessageBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/**
 * Say hello after a party, from MainActivity as a returning user when the party's room
 * ends: the page offers, as its default hello, the user's own party nickname in words, and a
 * member picked by finger gets that text when the user sends without typing.
 */
@RunWith(RobolectricTestRunner::class)
class SayHelloAfterPartyTest {

    @Test
    fun theDefaultHelloNamesTheUserAndIsWhatTheMemberGets() {
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"me","password":"pw"}""", LoginCredentials::class.java))
        val server = FakeServer(mapOf(
            "GET /rooms/r1/hello" to """{"ok":true}""",
            "POST /rooms/r1/hello" to """{"ok":true}""",
            "GET /applications/a1" to """{"id":"a1","topic":{"id":"t1"}}""",
            "GET /application/a1/room_detail" to """{"room":{"id":"r1"},"members":[{"user_id":"u1","user_nickname":"Me"},""" +
                """{"user_id":"u2","user_nickname":"Ann","user_profile":{"emchat_id":"hxAnn"}}]}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val frame = Duration.ofMillis(20)
        try {
            // What the voice room runs when its party ends, with three members in it.
            SayHelloHelper.sayHelloIfNeeded("r1", "a1", 3)
            settle(frame) { activity.supportFragmentManager.fragments.lastOrNull { it.isAdded } is SayHelloFragment }
            val page = activity.supportFragmentManager.fragments.last { it.isAdded }.requireView()
            val input = page.findViewById<EditText>(R.id.edit_text)
            val members = page.findViewById<RecyclerView>(R.id.recyclerView)
            settle(frame) { members.childCount == 1 && !input.hint.isNullOrEmpty() }
            assertEquals("你好，我是刚才聚会里的Me", input.hint.toString())

            fingerTap(activity.window.decorView, members.getChildAt(0))
            settle(frame) { true } // the pick lands
            Thread.sleep(600) // a second tap within 500 ms is dropped
            fingerTap(activity.window.decorView, page.findViewById(R.id.say_hello_button))
            settle(frame) { EMClient.getInstance().chatManager().getConversation("hxAnn") != null }
            val sent = EMClient.getInstance().chatManager().getConversation("hxAnn").lastMessage
            assertEquals("你好，我是刚才聚会里的Me", (sent.body as EMTextMessageBody).message)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            controller.pause().stop().destroy()
            UserSession.logout() // the session and the IM login are process-wide
            SelfHXAccountHelper.clearAccount()
            EMClient.getInstance().logout(true, null)
        }
    }
}
