/*
 * Hosts FollowJournalFragment in GKActivityTest.HostActivity, on the flashtalkv2 Retrofit client
 * pointed at a FakeServer, with a u1 session loaded from prefs. The first test and
 * requestsAfterTwoTaps run the same steps. They wait for the one journal row, tap its title and
 * wait for the answer to be handled. Then they tap again and read the list of requests the server
 * got. Which request the second tap sends shows how the first answer was taken: a DELETE means the
 * journal counts as starred, a repeated POST means it does not.
 */
package com.dorveria.handshake.feature.follow.journal

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.flashtalkv2.RetrofitClient
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Follow guide, journals: the back shows a picture; the journals load after the screen resumes;
 * tapping one stars it, and once starred the next tap unstars it; a star the server failed is sent again by the next tap.
 */
@RunWith(RobolectricTestRunner::class)
class FollowJournalFragmentTest {

    @Test
    fun tappedJournalIsStarredThenUnstarred() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        // A stored token and account make the user logged in before the screen opens.
        UserSession.load()
        val server = FakeServer(mapOf(
            "GET /journals" to "[{\"id\":\"j1\",\"name\":\"J\",\"is_stared\":false}]",
            "POST /journal/j1/star" to "{\"success\":true}",
            "DELETE /journal/j1/star" to "{\"success\":true}",
        ))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val fragment = FollowJournalFragment.newInstance()
        // commitNow adds the fragment at once, so its view exists on the next line.
        controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
        // Moves the main looper's clock 400 ms forward, past the resume after which the journals
        // load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Checks every 20 ms until the one journal row is laid out.
        settle(Duration.ofMillis(20)) { list.childCount == 1 }
        val back = fragment.requireView().findViewById<android.widget.ImageView>(R.id.fd_back_button)
        assertTrue(back.isShown && back.drawable != null) // the back shows a picture

        fun tapTitle() = list.getChildAt(0).findViewById<View>(R.id.journal_tv).let {
            Thread.sleep(600) // clicks within 500 ms of the last one are dropped
            fingerTap(it.rootView, it)
        }
        tapTitle()
        // Two requests means the GET of the list and the POST of the first tap.
        settle { server.requests.size == 2 }
        // Gives the star answer about 600 ms to be handled on the main looper, so the row knows
        // its state before the second tap.
        repeat(60) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        tapTitle()
        settle { server.requests.size == 3 }
        // The list request carries page=1 and per_page=100. The second tap sends DELETE because
        // the first POST succeeded.
        assertEquals(listOf("GET /journals?page=1&per_page=100", "POST /journal/j1/star", "DELETE /journal/j1/star"), server.requests)
        controller.destroy()
    }

    @Test
    fun okAnswerCountsAsStarred() {
        // The star endpoint may answer {"ok":true}; that is a success, so the next tap unstars.
        val sent = requestsAfterTwoTaps(mapOf(
            "GET /journals" to "[{\"id\":\"j1\",\"name\":\"J\",\"is_stared\":false}]",
            "POST /journal/j1/star" to "{\"ok\":true}",
            "DELETE /journal/j1/star" to "{\"ok\":true}",
        ))
        // getOrNull yields null when no third request was sent, so the assert fails on a wrong
        // value rather than an index error.
        assertEquals("DELETE /journal/j1/star", sent.getOrNull(2))
    }

    @Test
    fun aFailedStarIsSentAgainOnTheNextTap() {
        // No body is mapped for the POST; codes makes the server answer it with status 500.
        val sent = requestsAfterTwoTaps(mapOf("GET /journals" to "[{\"id\":\"j1\",\"name\":\"J\",\"is_stared\":false}]"),
            codes = mapOf("POST /journal/j1/star" to 500))
        // The failed star leaves the journal unstarred, so the next tap sends POST again instead
        // of DELETE.
        assertEquals("POST /journal/j1/star", sent.getOrNull(2))
    }

    /** Signs in, opens the journals on a server with these answers, taps the one journal twice and returns what was sent. */
    private fun requestsAfterTwoTaps(answers: Map<String, String>, codes: Map<String, Int> = emptyMap()): List<String> {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putString("token", "{\"access_token\":\"abc\"}")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val server = FakeServer(answers, codes = codes)
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = FollowJournalFragment.newInstance()
            controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            settle(Duration.ofMillis(20)) { list.childCount == 1 }
            fun tapTitle() = list.getChildAt(0).findViewById<View>(R.id.journal_tv).let {
                Thread.sleep(600)
                fingerTap(it.rootView, it)
            }
            tapTitle()
            settle { server.requests.size == 2 }
            repeat(60) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
            tapTitle()
            settle { server.requests.size == 3 }
            // toList copies the requests before finally destroys the activity.
            return server.requests.toList()
        } finally {
            controller.destroy()
        }
    }
}
