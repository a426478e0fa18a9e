/*
 * Signs in a returning user, points the network4 and network5 clients at a FakeServer, and opens a
 * chat with friend u2 in MainActivity. It then reports one of that friend's messages using only
 * dispatched touch events. fingerHold sends a timed down/up pair for the long press, and rowWith
 * finds a laid-out list row by its text; both are reused on the chat list, the popup menu and the
 * reasons sheet. The final assertion reads the single recorded POST body. The finally block undoes
 * what the test set up: the activity, the IM conversation, the IM login and the user session.
 */
package com.dorveria.handshake.feature.report.view.dialog

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.signInReturningUser
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Report a message, by finger: in a chat, a friend's message held down offers 举报; the
 * reasons sheet's 其他 opens a box for the reason, whose 发送 sends the report with that text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ReportOtherDialogTest {

    /** A finger held on [target] past the long-press time, then lifted. */
    private fun fingerHold(decorView: View, target: View) {
        // Window coordinates of the target's top-left corner; adding half of the width and height
        // aims at its centre. Dispatching on the decor view routes the event through the whole
        // hierarchy.
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        val x = at[0] + target.width / 2f
        val y = at[1] + target.height / 2f
        val time = SystemClock.uptimeMillis()
        // Both events share the down time, and the UP's event time is 700 ms later, matching the
        // real sleep, so time-based gesture checks see one press held that long.
        decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        Thread.sleep(700)
        decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Looks only at attached children, so a row not laid out yet is not found. It returns the
     * first row whose view with that id holds exactly the text, or null.
     */
    private fun RecyclerView.rowWith(id: Int, text: String): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == text }

    @Test
    fun aMessageIsReportedWithTheReasonTypedUnderOther() {
        signInReturningUser()
        // Stored IM credentials let the chat screen log in as hx1, which the settle below waits
        // for before any message is injected.
        SelfHXAccountHelper.saveAccount(Gson().fromJson("""{"username":"hx1","password":"pw"}""", LoginCredentials::class.java))
        val friend = """{"to_user_id":"u2","to_user_chat_id":"hx2","is_friend":true,"to_user_profile":{"nickname":"Bob"}}"""
        // The huanxin lookup maps IM id hx2 back to user u2, which the report must name in
        // reported_ids.
        val server = FakeServer(mapOf("GET /chat/u2" to friend, "GET /accounts/huanxin/hx2" to """{"uid":"u2"}""",
            "POST /reports" to """{"ok":true}"""))
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            ChatDetailFragment.newInstance(userId = "u2", chatId = "hx2").start()
            settle { activity.secondaryFragment is ChatDetailFragment && EMClient.getInstance().currentUser == "hx1" }
            // The sender is overridden to hx2, so the message belongs to the friend rather than to
            // the signed-in hx1.
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("spam spam", "hx1").apply { setFrom("hx2") })
            val list = activity.secondaryFragment!!.requireView().findViewById<RecyclerView>(R.id.fragment_chat_detail__recycler_view)
            settle { list.rowWith(R.id.content_view, "spam spam") != null }
            fingerHold(activity.window.decorView, list.rowWith(R.id.content_view, "spam spam")!!.findViewById(R.id.content_view))

            // The long press opens a PopupWindow; Robolectric's latestPopupWindow is that menu,
            // and rvMsgMenu holds its rows.
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<RecyclerView>(R.id.rvMsgMenu)
            settle { menu.rowWith(R.id.chat_message_menu_title_view, "举报") != null }
            Thread.sleep(600) // the tap gate lets one tap through every 500 ms
            fingerTap(menu.rootView, menu.rowWith(R.id.chat_message_menu_title_view, "举报")!!)

            // A lambda rather than a value, because the dialog fragment is added later.
            // singleOrNull gives null until exactly one ReportTypeDialog exists.
            val reasons = { activity.supportFragmentManager.fragments.filterIsInstance<ReportTypeDialog>().singleOrNull() }
            settle { reasons()?.dialog?.isShowing == true }
            val sheet = reasons()!!.requireDialog().findViewById<RecyclerView>(R.id.rv_template)
            settle { sheet.rowWith(R.id.tv_text, "其他") != null }
            Thread.sleep(600)
            fingerTap(sheet.rootView, sheet.rowWith(R.id.tv_text, "其他")!!)

            val other = { activity.supportFragmentManager.fragments.filterIsInstance<ReportOtherDialog>().singleOrNull() }
            settle { other()?.dialog?.isShowing == true }
            val box = other()!!.requireDialog()
            val input = box.findViewById<EditText>(R.id.inputText)
            // The field is tapped, as a finger would, before its text is set.
            fingerTap(box.window!!.decorView, input)
            input.setText("keeps selling")
            Thread.sleep(600)
            fingerTap(box.window!!.decorView, box.findViewById(R.id.sendButton))
            settle { server.requests.any { it.startsWith("POST /reports") } }
            // single fails if the report was posted more than once.
            val report = server.requests.single { it.startsWith("POST /reports") }
            // The request itself is the failure message, so a mismatch shows the body that was
            // actually sent.
            assertTrue(report, report.contains("\"reason\":\"keeps selling\"") && report.contains("\"report_content\":\"spam spam\"")
                    && report.contains("\"reported_ids\":[\"u2\"]"))
        } finally {
            // The activity goes through pause and stop before destroy, and the IM conversation and
            // login are cleared after it.
            controller.pause().stop().destroy()
            EMClient.getInstance().chatManager().deleteConversation("hx2", true)
            EMClient.getInstance().logout(true, null)
            UserSession.logout()
        }
    }
}
