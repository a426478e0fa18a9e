/*
 * Drives the anonymous rating page in a real host activity against a FakeServer. rate opens the
 * page for meet m1 and a mentor with two tags. It checks that OK sends nothing while no tag is
 * chosen, then picks the second tag with scores 8 and 7, submits, asserts the exact body posted,
 * and passes the host to a check on the page opened next. Both tests pick the same scores and
 * differ only in the server's reply, so the reply's scores are what choose the next page.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.view.customview.ScoreView
import com.dorveria.handshake.feature.meet.view.customview.ScoreViewTest
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.mentorapi.model.MentorSearchResult
import com.dorveria.handshake.settle
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Rate a meet: a tag and two scores are required; they are sent scaled by 1000, and a
 * good rating (both at least 7000) leads on to the comment page, any other to private feedback.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScoreAnonymityFragmentTest {

    private fun rate(answer: String, check: (GKActivityTest.HostActivity, FakeServer) -> Unit) {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // The flag is stored before the activity and page start, so the page reads it as already
        // set on its first run.
        PrefsStore.putBoolean("is_score_anonymity_tips_dialog_showed", true)
        // Only the comment POST is answered, and its body is the reply that decides which page
        // follows.
        val server = FakeServer(mapOf("POST /meets/m1/comments" to answer))
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            // Gson fills only the given fields: the meet id m1 goes into the request path.
            val meet = Gson().fromJson("""{"id":"m1"}""", Meet::class.java)
            // The mentor's two tags, ids 5 and 6, name the tag buttons checked below.
            val mentor = Gson().fromJson("""{"id":"t1","tags":[{"id":5,"name":"Kind"},{"id":6,"name":"Sharp"}]}""", MentorSearchResult::class.java)
            val fragment = ScoreAnonymityFragment.newInstance(meet, mentor)
            fragment.start()
            settle(Duration.ofMillis(100)) { fragment.isResumed }
            val view = fragment.requireView()
            val ok = view.findViewById<View>(R.id.text_view_ok)
            // The mentor has two tags: only two tag buttons are offered.
            assertEquals(listOf("Kind", "Sharp"), listOf(R.id.radio_button_tag_1, R.id.radio_button_tag_2, R.id.radio_button_tag_3)
                .map { view.findViewById<RadioButton>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })

            // Nothing is sent until a tag is chosen.
            Thread.sleep(600)
            // Tapping OK with no tag chosen, then draining the main looper, must leave the request
            // list empty.
            ok.let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(server.requests.isEmpty())

            // The tap on OK closed the tap gate, so the test waits past its 500 ms before tapping
            // the tag.
            Thread.sleep(600)
            view.findViewById<RadioButton>(R.id.radio_button_tag_2).let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            // Tag 2 becomes selected and tag 1 stays unselected, so only one tag counts as chosen.
            assertTrue(view.findViewById<RadioButton>(R.id.radio_button_tag_2).isSelected)
            assertFalse(view.findViewById<RadioButton>(R.id.radio_button_tag_1).isSelected)
            // ScoreViewTest.pick sets 8 here and 7 on the attitude view; scaled by 1000, they are
            // sent as 8000 and 7000.
            ScoreViewTest.pick(view.findViewById<ScoreView>(R.id.score_view_professional), 8)
            ScoreViewTest.pick(view.findViewById<ScoreView>(R.id.score_view_attitude), 7)
            Thread.sleep(600)
            ok.let { fingerTap(it.rootView, it) }
            // Waits until the POST is recorded and the host's secondary fragment is no longer this
            // page, which happens only after the reply is handled.
            settle(Duration.ofMillis(100)) { server.requests.isNotEmpty() && controller.get().secondaryFragment !== fragment }
            // tag_id goes out as the string "6", the second tag's id, while both scores go as
            // numbers.
            assertEquals(listOf("""POST /meets/m1/comments {"tag_id":"6","professional_score":8000,"attitude_score":7000}"""), server.requests)
            check(controller.get(), server)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }

    @Test
    fun goodRatingIsSentAndLeadsToTheCommentPage() = rate("""{"professional_score":8000,"attitude_score":7000}""") { host, _ ->
        assertTrue(host.secondaryFragment is ScoreAutonymFragment)
    }

    @Test
    fun lowRatingLeadsToPrivateFeedback() = rate("""{"professional_score":6000,"attitude_score":9000}""") { host, _ ->
        assertTrue(host.secondaryFragment is AnonymityFeedBackFragment)
    }
}
