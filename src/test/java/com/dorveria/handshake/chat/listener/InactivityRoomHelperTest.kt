package com.dorveria.handshake.chat.listener

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.dialog.confirm.ConfirmDialog
import com.dorveria.handshake.feature.maskedball.view.dialog.confirm.NoticeDialog
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.settle
import com.hyphenate.chat.EMMessage
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Job: in a room where nobody talks, the server asks the invited members to change topic or room;
 * the prompt's answer claims a seat card or changes the room, and a full room falls back to the
 * topic switch prompt.
 */
@RunWith(RobolectricTestRunner::class)
class InactivityRoomHelperTest {
    private lateinit var server: FakeServer
    private lateinit var controller: ActivityController<GKActivityTest.HostActivity>

    private fun message(op: String?, invited: String) = EMMessage.createTxtSendMessage("x", "c1").apply {
        op?.let { setAttribute("gk_conference_op", it) }
        setAttribute("gk_user_ids", JSONArray(listOf(invited)))
        setAttribute("gk_content", "nobody talks")
        setAttribute("gk_button_confirm", "yes")
        setAttribute("gk_button_cancel", "no")
    }

    private fun prompt() = controller.get().supportFragmentManager.findFragmentByTag("InactivityRoomHelper")

    @Before
    fun setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        DisplayUtils.init(RuntimeEnvironment.getApplication()) // as the main screen does; dialogs size themselves by it
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        server = FakeServer(mapOf("GET /application/a1/agora_conference" to """{"token":"tk","channel_id":"ch1"}""",
            "POST /send_user_card" to """{"ok":true}""", "POST /application/a1/change_room" to """{"error":"change_room_failed"}"""),
            codes = mapOf("POST /application/a1/change_room" to 400))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        ConferenceHelper.joinConference(topicId = "t1", applicationId = "a1", chatId = "c1")
        settle { ConferenceHelper.conferenceState != null }
        controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        // The room's chat screen is already on top.
        val host = controller.get()
        host.supportFragmentManager.beginTransaction()
            .add(host.current, Fragment(), GroupChatDetailFragment::class.java.name + "@topic:t1,roomChatId:c1").commitNow()
    }

    @After
    fun tearDown() {
        controller.destroy()
        var left = false
        ConferenceHelper.leaveConference().subscribe { left = true }
        settle { left }
    }

    @Test
    fun topicPromptDeclinedStillClaimsASeatCard() {
        InactivityRoomHelper.onConferenceMessage(controller.get(), message(null, "u1"))
        settle { prompt() is ConfirmDialog }
        Thread.sleep(600) // a click within 500 ms of the one before is dropped
        val dialog = (prompt() as ConfirmDialog).dialog!!
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_change_topic_title),
            dialog.findViewById<TextView>(R.id.tv_title).text.toString())

        dialog.findViewById<TextView>(R.id.btn_cancel).let { fingerTap(it.rootView, it) }
        settle { server.requests.any { it.startsWith("POST /send_user_card") } }
        // A declined topic change claims the card but changes nothing.
        assertEquals(listOf("POST /send_user_card {\"type\":\"speak_card\",\"application_id\":\"a1\"}"),
            server.requests.filter { it.startsWith("POST") })
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fullRoomFallsBackToTheTopicSwitchPrompt() {
        InactivityRoomHelper.onConferenceMessage(controller.get(), message("gk_choose_room", "u1"))
        settle { prompt() is ConfirmDialog }
        Thread.sleep(600) // a click within 500 ms of the one before is dropped
        (prompt() as ConfirmDialog).dialog!!.findViewById<TextView>(R.id.btn_ok).let { fingerTap(it.rootView, it) }

        settle { prompt() is NoticeDialog }
        assertEquals("POST /application/a1/change_room", server.requests.last())
        assertEquals(NoticeDialog::class.java, prompt()?.javaClass)
    }

    @Test
    fun membersNotInvitedGetNoPrompt() {
        InactivityRoomHelper.onConferenceMessage(controller.get(), message(null, "someoneElse"))
        settle(timeoutMillis = 800) { prompt() != null }
        assertNull(prompt())
    }
}
