/*
 * Opens MeetDetailFragment twice as the mentee, once for a meet in no_score and once in
 * no_comment, each behind its own fake server. Each time it waits for the title action, checks
 * which of the two bars is hidden, taps the other one and checks which rating fragment the host
 * shows. The no_comment meet also shows the given score and a placeholder for the missing speed
 * score. Pauses of 600 ms space the taps out for the shared tap gate.
 */
package com.dorveria.handshake.feature.meet.controller.helper

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.view.fragment.MeetDetailFragment
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAnonymityFragment
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAutonymFragment
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.meetv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Rate a meet: a mentee's meet detail shows the bar and the title button that ask for a
 * score, then for a comment, and both open those pages.
 */
@RunWith(RobolectricTestRunner::class)
class MeetDetailCommentBarHelperTest {

    @Test
    fun detailAsksTheMenteeToScoreThenToCommentAndOpensTheRatingPages() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // Stored before the activity is built, so the flag is already set by the time the rating
        // pages are reached.
        PrefsStore.putBoolean("is_score_anonymity_tips_dialog_showed", true)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            // Each call installs a fresh fake server, adds a new fragment for meet 7 and waits
            // until the title action shows. That action has the same text in both states.
            fun open(meet: String): View {
                ApiClient.getInstance().setRetrofit(FakeServer(mapOf("GET /meets/7" to meet, "GET /meet_drafts/7/questions" to "[]",
                    "GET /meets/7/order" to "{}", "GET /mentors/m1" to """{"id":"m1","tags":[]}""",
                    "GET /mentors/m1/appointment_rate" to "{}")).retrofit)
                val fragment = MeetDetailFragment.newInstance("s", "7", false)
                host.supportFragmentManager.beginTransaction().add(host.main, fragment).commitNow()
                settle { fragment.actionText.visibility == View.VISIBLE }
                assertEquals("去评价", fragment.actionText.text.toString())
                Thread.sleep(600) // taps within 500 ms of the last accepted one are dropped
                return fragment.requireView()
            }

            val noScore = open("""{"id":"7","is_mentor":false,"status":"no_score","mentor":{"id":"m1"}}""")
            assertEquals(View.GONE, noScore.findViewById<View>(R.id.layout_no_comment).visibility)
            noScore.findViewById<View>(R.id.layout_no_score).let { fingerTap(it.rootView, it) }
            // The tap's result is checked only after the main looper runs its pending tasks.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(host.secondaryFragment is ScoreAnonymityFragment)

            // A score_info of 8500 reads as 8 on the score line, while the speed score, absent
            // from the JSON, reads as --.
            val noComment = open("""{"id":"7","is_mentor":false,"status":"no_comment","score_info":{"score":8500},"mentor":{"id":"m1"}}""")
            assertEquals(View.GONE, noComment.findViewById<View>(R.id.layout_no_score).visibility)
            assertEquals("8分", noComment.findViewById<TextView>(R.id.score_tv).text.toString())
            assertEquals("--分", noComment.findViewById<TextView>(R.id.second_view_speed_score_tv).text.toString())
            // In the no_comment state the speed-score area is the tap target, and it leads to the
            // autonym page rather than the anonymity one.
            noComment.findViewById<View>(R.id.layout_speed_score).let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(host.secondaryFragment is ScoreAutonymFragment)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }
}
