package com.dorveria.handshake.feature.meet.controller.helper

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAnonymityFragment
import com.dorveria.handshake.feature.meet.view.fragment.ScoreAutonymFragment
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.mentorapi.model.MentorSearchResult
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 74 (rate a meet): the meet detail bar asks the mentee to score, then to comment, and opens those pages. */
@RunWith(RobolectricTestRunner::class)
class MeetDetailCommentBarHelperTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun barFollowsTheMeetStatusAndOpensTheRatingPages() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        PrefsStore.putBoolean("is_score_anonymity_tips_dialog_showed", true)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val host = controller.get()
            val bar = FrameLayout(host).apply {
                listOf(R.id.layout_no_score, R.id.layout_no_comment, R.id.layout_speed_score).forEach { addView(FrameLayout(host).also { v -> v.id = it }) }
                listOf(R.id.score_tv, R.id.second_view_speed_score_tv).forEach { addView(TextView(host).also { v -> v.id = it }) }
            }
            val helper = MeetDetailCommentBarHelper(bar)
            val mentor = Gson().fromJson("""{"id":"t1","tags":[]}""", MentorSearchResult::class.java)
            fun meet(json: String) = Gson().fromJson(json, Meet::class.java)

            helper.updateViews(meet("""{"id":"m1","is_mentor":false,"status":"no_score"}"""), mentor)
            assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.layout_no_score).visibility)
            assertEquals(View.GONE, bar.findViewById<View>(R.id.layout_no_comment).visibility)
            Thread.sleep(600) // taps within 500 ms of the last accepted one are dropped
            bar.findViewById<View>(R.id.layout_no_score).performClick()
            idle()
            assertTrue(host.secondaryFragment is ScoreAnonymityFragment)

            helper.updateViews(meet("""{"id":"m1","is_mentor":false,"status":"no_comment","score_info":{"score":8500}}"""), mentor)
            assertEquals(View.GONE, bar.findViewById<View>(R.id.layout_no_score).visibility)
            assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.layout_no_comment).visibility)
            assertEquals("8分", bar.findViewById<TextView>(R.id.score_tv).text.toString())
            assertEquals("--分", bar.findViewById<TextView>(R.id.second_view_speed_score_tv).text.toString())
            Thread.sleep(600)
            bar.findViewById<View>(R.id.layout_speed_score).performClick()
            idle()
            assertTrue(host.secondaryFragment is ScoreAutonymFragment)

            // The mentor's own view of the meet shows neither bar.
            helper.updateViews(meet("""{"id":"m1","is_mentor":true,"status":"no_score"}"""), mentor)
            assertEquals(View.GONE, bar.findViewById<View>(R.id.layout_no_score).visibility)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }
}
