/*
 * Runs two UI tests against a FakeServer. The first adds AllJournalListFragment to a bare
 * activity, waits for the single journal row, and taps its chat button twice. The first tap sends
 * a POST and the second a DELETE to the star route, and the label follows each answer. The second
 * starts from the Me tab of MainActivity, opens the list and submits a suggestion through the
 * footer row, trying an empty field first. Both rely on a signed-in session and a tap gate that
 * the whole process shares, so each test waits out the gate and logs out at its end.
 */
package com.dorveria.handshake.journal.list

import com.dorveria.handshake.fingerTap
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.journal.view.viewholder.JournalViewHolder
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.widget.EditText
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.journal.view.viewholder.JournalFootViewHolder
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.openMeTab
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Topics I want to talk about: the journal list loads a page; tapping a journal stars it,
 * tapping it again unstars it, and the row follows the server's answer. Suggestion box:
 * the row under the list takes a suggestion.
 */
@RunWith(RobolectricTestRunner::class)
class AllJournalListFragmentTest {

    /**
     * Sleeps past the gate, idles so a layout pass gives the view bounds, taps through the root
     * view, then idles for the posted click. Without the sleep the second tap would be dropped and
     * the star would not flip back.
     */
    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun loadsAPageAndStarsThenUnstarsAJournal() {
        // UserSession.load reads the token and account written just below it, so those writes must
        // come first.
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        // One journal, 电影, starts unstarred. Both the star route and the unstar route answer ok.
        val server = FakeServer(mapOf(
            "GET /journals" to """[{"id":"j1","name":"电影","is_stared":false,"statistics":{}}]""",
            "POST /journal/j1/star" to """{"ok":true}""",
            "DELETE /journal/j1/star" to """{"ok":true}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()

        val fragment = AllJournalListFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // row() searches the current children on every call instead of holding a view. single()
        // fails unless exactly one JournalViewHolder is on screen.
        fun row() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<JournalViewHolder>().single().itemView
        fun chatText() = row().findViewById<TextView>(R.id.btn_chat_text).text.toString()
        // More than one child means the journal row plus at least one other row has been laid out.
        settle { list.childCount > 1 }
        // The first load asks for page 1 with 20 per page.
        assertEquals(listOf("GET /journals?page=1&per_page=20"), server.requests)
        assertEquals("电影", row().findViewById<TextView>(R.id.title_view).text.toString())
        assertEquals("想聊", chatText())

        tap(row().findViewById<TextView>(R.id.btn_chat))
        settle { chatText() == "已想聊" }
        assertEquals("POST /journal/j1/star", server.requests.last())
        assertEquals("已想聊", chatText())

        tap(row().findViewById<TextView>(R.id.btn_chat))
        settle { chatText() == "想聊" }
        assertEquals("DELETE /journal/j1/star", server.requests.last())
        assertEquals("想聊", chatText())
        // Three requests in all: the list load and one per tap. No tap triggered a reload.
        assertEquals(3, server.requests.size)

        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
        UserSession.logout() // the session is process-wide
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp-xxhdpi")
    fun fromTheMeTabTheSuggestionBoxTakesASuggestionByFinger() {
        signInReturningUser()
        val server = FakeServer(mapOf("GET /accounts" to """{"uid":"u1"}""",
            "GET /journals" to """[{"id":"j1","name":"电影","is_stared":false,"statistics":{}}]""", "POST /suggests" to """{"ok":true}"""))
        // Points three client singletons at the same fake server, so whichever one a screen uses,
        // its requests reach the routes above.
        listOf(RetrofitClient.getInstance()::setRetrofit, com.dorveria.handshake.network4.RetrofitClient.getInstance()::setRetrofit,
            com.dorveria.handshake.network3.ApiClient.getInstance()::setRetrofit).forEach { it(server.retrofit) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // openMeTab returns a view that holds the add-wanted button. Tapping that button should
        // push AllJournalListFragment on top.
        gatedTap(openMeTab(activity, R.id.text_view_add_wanted_title_btn).findViewById(R.id.text_view_add_wanted_title_btn))
        settle { activity.supportFragmentManager.fragments.lastOrNull() is AllJournalListFragment }
        val list = activity.supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the footer row, which holds the suggestion field and the submit button, is
        // bound.
        settle { (0 until list.childCount).any { list.getChildViewHolder(list.getChildAt(it)) is JournalFootViewHolder } }
        val foot = (0 until list.childCount).map { list.getChildAt(it) }.single { list.getChildViewHolder(it) is JournalFootViewHolder }
        val submit = foot.findViewById<TextView>(R.id.view_submit)
        assertEquals("提议", submit.text.toString())

        // With the field still empty, the tap only shows a prompt toast and sends nothing.
        gatedTap(submit)
        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast())
        foot.findViewById<EditText>(R.id.edit_text).setText("聊聊电影配乐")
        gatedTap(submit)
        settle { ShadowToast.getTextOfLatestToast() == "已提交" }
        // The recorded request includes its JSON body with the typed text. After the success toast
        // the field is cleared.
        assertEquals("POST /suggests {\"content\":\"聊聊电影配乐\"}", server.requests.last())
        assertTrue(foot.findViewById<EditText>(R.id.edit_text).text.isEmpty())

        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.pause().stop().destroy()
        UserSession.logout() // the session is process-wide
    }
}
