package com.dorveria.handshake.feature.zhnotification

import android.graphics.PixelFormat
import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job "in-app banner for a chat message": a returning user on the main screen gets a friend's
 * message; the sender's chat entry is looked up and a banner shows the profile's nickname and the
 * message, on a background of its own over the home screen; its 返回 closes it.
 */
@RunWith(RobolectricTestRunner::class)
class ZhNotificationChatHelperTest {

    @Test
    fun friendsMessageShowsABannerWithTheNickname() {
        signInReturningUser()
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        val server = FakeServer(mapOf("GET /accounts/huanxin/hx2" to """{"uid":"u2"}""",
            "GET /chat/u2" to """{"is_friend":true,"to_user_id":"u2","to_user_chat_id":"hx2","to_user_profile":{"nickname":"Li"}}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            settle { EMClient.getInstance().currentUser == "hx1" } // the main screen signs in to IM
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("hello", "hx1").apply { setFrom("hx2") })
            val banner = { controller.get().supportFragmentManager.findFragmentById(R.id.fl_notification) }
            settle { banner() != null }
            val view = (banner() as ChatNotificationFragment).requireView()
            assertEquals("Li", view.findViewById<TextView>(R.id.tv_name).text.toString())
            assertEquals("hello", view.findViewById<TextView>(R.id.tv_content).text.toString())
            assertEquals(PixelFormat.OPAQUE, view.background?.opacity)
            gatedTap(view.findViewById(R.id.fd_back_button)) // the banner's 返回 closes the banner, not home
            assertNull(banner())
            assertFalse(controller.get().isFinishing)
        } finally {
            controller.pause().stop().destroy()
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }
}
