/*
 * Hosts FollowKolFragment in GKActivityTest.HostActivity, with the flashtalkv2 Retrofit client
 * pointed at one server after another. Every FragmentAnimConfig posted on RxBus is collected, so
 * `shown` holds each screen the fragment moves on to. The test unchooses the second person and
 * taps follow against a server that answers {"ok":true}. The screen must stay and only k1 is sent.
 * The Retrofit client is then swapped for a server that answers {"success":true}, and the same tap
 * must move on to RecommendTopicFragment.
 */
package com.dorveria.handshake.feature.follow.kol

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.recommend.topic.RecommendTopicFragment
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
 * Follow guide, people: the back shows a picture; the recommended people load after the screen
 * resumes, all chosen; the chosen ones are followed and only a successful answer moves on to the topics.
 */
@RunWith(RobolectricTestRunner::class)
class FollowKolFragmentTest {

    /**
     * Waits out the drop window, lets a layout pass run, taps like a finger and runs the click the
     * tap posts.
     */
    private fun click(view: View) {
        Thread.sleep(600) // clicks within 500 ms of the last one are dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a layout pass
        fingerTap(view.rootView, view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the click a tap posts
    }

    @Test
    fun chosenPeopleAreFollowedAndOnlySuccessMovesOn() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val kols = "[{\"id\":\"k1\",\"name\":\"a\"},{\"id\":\"k2\",\"name\":\"b\"}]"
        // Here {"ok":true} does not count as success, unlike the journals' star.
        val refused = FakeServer(mapOf("GET /kols/recommended" to kols, "POST /kols/follow" to "{\"ok\":true}"))
        RetrofitClient.getInstance().setRetrofit(refused.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val host = controller.get()
        val shown = mutableListOf<Fragment>()
        val sub = RxBus.observe(FragmentAnimConfig::class.java).subscribe { shown += it.fragment }
        val fragment = FollowKolFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(host.main, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Both recommended people are listed, and both start out chosen.
        settle(Duration.ofMillis(20)) { list.childCount == 2 }
        val back = fragment.requireView().findViewById<android.widget.ImageView>(R.id.fd_back_button)
        assertTrue(back.isShown && back.drawable != null) // the back shows a picture

        // Unchoose the second person, then follow: a reply without success keeps the screen.
        click((list.getChildViewHolder(list.getChildAt(1)) as FollowKolAdapter.KolViewHolder).followView!!)
        val follow = fragment.requireView().findViewById<View>(R.id.text_view_refresh)
        click(follow)
        settle { refused.requests.size == 2 }
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // The follow body lists only the chosen k1.
        assertEquals(listOf("GET /kols/recommended", "POST /kols/follow {\"user_ids\":[\"k1\"]}"), refused.requests)
        assertEquals(emptyList<Fragment>(), shown)

        // The list is not fetched again, so the new server needs only the follow answer.
        val accepted = FakeServer(mapOf("POST /kols/follow" to "{\"success\":true}"))
        RetrofitClient.getInstance().setRetrofit(accepted.retrofit)
        click(follow)
        settle { shown.isNotEmpty() }
        sub.unsubscribe()
        assertEquals(listOf("POST /kols/follow {\"user_ids\":[\"k1\"]}"), accepted.requests)
        // A successful follow moves on to the recommended topics screen, exactly once.
        assertEquals(listOf(RecommendTopicFragment::class.java), shown.map { it.javaClass })
        controller.destroy()
    }
}
