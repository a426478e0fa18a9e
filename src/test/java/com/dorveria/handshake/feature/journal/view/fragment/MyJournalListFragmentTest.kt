package com.dorveria.handshake.feature.journal.view.fragment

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
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Topics I want to talk about: my journal list loads my starred journals; tapping one
 * unstars it, takes it off the list and reloads the list.
 */
@RunWith(RobolectricTestRunner::class)
class MyJournalListFragmentTest {

    private fun tap(view: View) {
        Thread.sleep(600) // taps within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun unstarringAJournalTakesItOffTheList() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        fun journal(id: String) = """{"id":"$id","name":"n-$id","is_stared":true,"statistics":{}}"""
        val answers = mutableMapOf("GET /my_journals" to "[${journal("j1")},${journal("j2")}]",
            "DELETE /journal/j1/star" to """{"success":true}""")
        val server = FakeServer(answers)
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()

        val fragment = MyJournalListFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.list)
        settle { list.childCount == 2 }
        assertEquals(listOf("GET /my_journals?page=1&per_page=20"), server.requests)
        assertEquals("已想聊", list.getChildAt(0).findViewById<TextView>(R.id.btn_chat_text).text.toString())

        answers["GET /my_journals"] = "[${journal("j2")}]"
        tap(list.getChildAt(0).findViewById<TextView>(R.id.btn_chat))
        settle { server.requests.size == 3 && list.adapter?.itemCount == 1 }
        assertEquals(listOf("DELETE /journal/j1/star", "GET /my_journals?page=1&per_page=20"), server.requests.drop(1))
        assertEquals(1, list.adapter?.itemCount)

        Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
        controller.destroy()
        UserSession.logout() // the session is process-wide
    }
}
