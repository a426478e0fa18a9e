package com.dorveria.handshake.module.mentor.view.helper

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.search.view.fragment.MentorSearchResultListFragment
import com.dorveria.handshake.feature.search.view.viewholder.SearchMentorViewHolder
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.mentor.model.MentorRequestBody
import com.dorveria.handshake.mentor.model.MentorStatus
import com.dorveria.handshake.network7.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Follow mentors: a returning user taps the favourite button of mentor rows in the search
 * results; the helper the main screen attaches stars or unstars each mentor and reports back. A
 * refused star gets no report; an event without a mentor is dropped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall enough to lay out all three rows
class MentorObserverHelperTest {

    @Test
    fun favouriteTapsStarAndUnstarTheMentor() {
        PrefsStore.putString("token", """{"access_token":"abc","refresh_token":"r","uid":"u1"}""")
        PrefsStore.putString("account", "{\"uid\":\"u1\"}")
        UserSession.load()
        val server = FakeServer(mapOf(
            "GET /search/mentors" to """{"mentors":[{"id":"m1"},{"id":"m2"},{"id":"m3","is_favorite":true}]}""",
            "POST /mentors/m1/stars" to "{\"ok\":true}",
            "POST /mentors/m2/stars" to "{\"ok\":false}",
            "DELETE /mentors/m3/stars" to "{}",
        ))
        ApiClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var answers = 0
        val sub = RxBus.observe(MentorRequestBody::class.java).subscribe { answers++ }
        try {
            val list = MentorSearchResultListFragment.newInstance("design", "input", null)
            list.postShowEvent()
            val rows = { list.view?.findViewById<RecyclerView>(2131297541)?.let { rv -> (0..2).map { rv.findViewHolderForAdapterPosition(it) } } }
            settle(Duration.ofMillis(20)) { rows()?.all { it != null } == true } // rows are laid out on a frame
            for (row in rows()!!) {
                Thread.sleep(600) // taps closer than 500 ms to the last one are dropped
                val favourite = (row as SearchMentorViewHolder).favoriteView!!
                fingerTap(favourite.rootView, favourite)
                shadowOf(Looper.getMainLooper()).idle() // the click the finger's lift posts
            }
            RxBus.post(MentorStatus(name = ""))                         // no mentor: dropped
            settle { answers >= 2 && server.requests.count { "/stars" in it } >= 3 }
            assertEquals(setOf("POST /mentors/m1/stars", "POST /mentors/m2/stars", "DELETE /mentors/m3/stars"),
                server.requests.filter { "/stars" in it }.toSet())
            assertEquals(2, answers)
        } finally {
            Thread.sleep(600) // the tap gate is process-wide: leave it open for the next test
            sub.unsubscribe()
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
