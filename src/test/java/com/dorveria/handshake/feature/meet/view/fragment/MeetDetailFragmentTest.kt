/*
 * Builds MeetDetailFragment for meet 7 in a host activity behind a fake server that answers only
 * the routes each test lists. The first test leaves mentor and rate unanswered. It checks that the
 * meet, its questions and its order still become adapter rows, with pictures ordered newest
 * question first. The second test clears the request log after loading, drives the audio helper's
 * upload action through reflection and checks the exact requests it causes.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.business.picture.model.PictureItem
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.ZipData3
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.controller.helper.MeetAudioHelper
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.modules.meet.view.adapter.MeetDetailAdapter
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.functions.Action1

/**
 * Meet detail screen: the meet, its messages, order, mentor and rate load together; the messages
 * become rows newest first; a sent voice message reloads the messages.
 */
@RunWith(RobolectricTestRunner::class)
class MeetDetailFragmentTest {

    private val meet = "{\"id\":\"7\",\"mentor\":{\"id\":\"m1\"},\"comment\":{},\"meet_card\":{\"name\":\"n\"}}"
    /**
     * Question 2 carries a voice message and p3, and question 1 carries p1 and p2. Rows run newest
     * first, so question 2's content comes before question 1's.
     */
    private val questions = "[{\"id\":1,\"picture\":[\"p1\",\"p2\"]},{\"id\":2,\"voice\":{\"url\":\"v\",\"duration\":3},\"picture\":[\"p3\"]}]"

    /**
     * The fake Retrofit is installed before the activity and fragment exist, so the fragment's
     * first loads go to it. commitNow attaches the fragment before returning.
     */
    private fun open(server: FakeServer): Pair<org.robolectric.android.controller.ActivityController<GKActivityTest.HostActivity>, MeetDetailFragment> {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val fragment = MeetDetailFragment.newInstance("s", "7", false)
        controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
        return controller to fragment
    }

    private fun adapter(fragment: MeetDetailFragment) =
        fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as MeetDetailAdapter

    @Test
    fun failedMentorStillShowsTheMeetRowsNewestFirst() {
        // The mentor and rate requests are answered 404.
        val server = FakeServer(mapOf(
            "GET /meets/7" to meet,
            "GET /meet_drafts/7/questions" to questions,
            "GET /meets/7/order" to "{}",
        ))
        val (controller, fragment) = open(server)
        // Rows appear only after the loads answer, so the adapter count is polled before any
        // assertion.
        settle { adapter(fragment).itemCount > 0 }
        val adapter = adapter(fragment)
        // containsAll is used rather than equality, so the set of other requests is left open. The
        // mentor request is still made even though it fails.
        assertTrue(server.requests.containsAll(listOf("GET /meets/7", "GET /meet_drafts/7/questions", "GET /meets/7/order", "GET /mentors/m1")))
        // score, voice(2), p3, p1, p2, meet card
        assertEquals(6, adapter.itemCount)
        // Question 2's picture comes first, then question 1's pictures in their listed order.
        assertEquals(listOf("p3", "p1", "p2"), adapter.getPictures())
        controller.destroy()
    }

    @Test
    fun uploadedVoiceIsSentThenMessagesReload() {
        val server = FakeServer(mapOf(
            "GET /meets/7" to meet,
            "GET /meet_drafts/7/questions" to questions,
            "GET /meets/7/order" to "{}",
            "POST /meet_drafts/7/questions" to "{\"id\":3}",
        ))
        val (controller, fragment) = open(server)
        settle { adapter(fragment).itemCount > 0 }
        // Drops the initial loads so the list compared below holds only what the upload action
        // causes.
        server.requests.clear()

        // What the helper does with an upload result: an upload without url sends nothing; a
        // finished one sends the voice message (duration in whole seconds) and reloads.
        @Suppress("UNCHECKED_CAST")
        val action = Class.forName(MeetAudioHelper::class.java.name + "\$UploadDataAction")
            .getDeclaredConstructor(MeetDetailFragment::class.java, MeetAudioHelper::class.java)
            .apply { isAccessible = true }
            .newInstance(fragment, MeetAudioHelper(fragment)) as Action1<ZipData3<String, PictureItem, Long>>
        action.call(ZipData3("local.m4a", PictureItem(null), 4700L))
        // 4700 ms becomes a duration of 4, the fraction of a second dropped. The url goes in urls
        // and content is empty.
        action.call(ZipData3("local.m4a", PictureItem("https://cdn.test/v.m4a"), 4700L))
        // Waits for two logged requests: the voice POST and the reload GET.
        settle { server.requests.size >= 2 }
        // Exact equality also shows that the call without a url made no request.
        assertEquals(listOf(
            "POST /meet_drafts/7/questions {\"type\":\"voice\",\"content\":\"\",\"urls\":[\"https://cdn.test/v.m4a\"],\"duration\":4}",
            "GET /meet_drafts/7/questions"), server.requests)
        controller.destroy()
    }
}
