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

/**
 * Job 55 (topics I want to talk about): the journal list loads a page; tapping a journal stars it,
 * tapping it again unstars it, and the row follows the server's answer.
 */
@RunWith(RobolectricTestRunner::class)
class AllJournalListFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun loadsAPageAndStarsThenUnstarsAJournal() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val server = FakeServer(mapOf(
            "GET /journals" to """[{"id":"j1","name":"电影","is_stared":false,"statistics":{}}]""",
            "POST /journal/j1/star" to """{"ok":true}""",
            "DELETE /journal/j1/star" to """{"ok":true}"""))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()

        val fragment = AllJournalListFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun row() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<JournalViewHolder>().single().itemView
        fun chatText() = row().findViewById<TextView>(R.id.btn_chat_text).text.toString()
        settle { list.childCount > 1 }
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
        assertEquals(3, server.requests.size)

        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
        UserSession.logout() // the session is process-wide
    }
}
