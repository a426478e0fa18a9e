/*
 * Drives the comment page for meet m1 against a FakeServer. It checks three things: the
 * private-feedback link is hidden when the first argument is null, an empty comment sends nothing,
 * and a typed comment updates the counter, is posted as content and removes the page. Taps are
 * spaced 600 ms apart because the tap gate is shared across tests.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.fingerTap
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.meetv1.ApiClient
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
import java.time.Duration

/** Comment on a meet: an empty comment is refused; a sent one closes the page. */
@RunWith(RobolectricTestRunner::class)
class ScoreAutonymFragmentTest {

    @Test
    fun commentIsSentForTheMeetAndThePageCloses() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("POST /meets/m1/comments" to """{"id":"c1"}"""))
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            // The first argument is null, and the hidden link asserted below follows from that.
            val fragment = ScoreAutonymFragment.newInstance(null, Gson().fromJson("""{"id":"m1"}""", Meet::class.java))
            fragment.start()
            settle(Duration.ofMillis(100)) { fragment.isResumed }
            val view = fragment.requireView()
            // Opened from the meet detail, not from anonymous scoring: no private-feedback link.
            assertEquals(View.GONE, view.findViewById<View>(R.id.mPrivateFeedbackTextView).visibility)

            Thread.sleep(600) // taps within 500 ms of the last accepted one are dropped
            view.findViewById<View>(R.id.mSubmitTextView).let { fingerTap(it.rootView, it) }
            shadowOf(Looper.getMainLooper()).idle()
            // The tap on submit with an empty input must record no request.
            assertTrue(server.requests.isEmpty())

            view.findViewById<EditText>(R.id.mCommentInput).setText("Great")
            // The counter shows the typed length over 800, and "Great" is 5 characters long.
            assertEquals("5/800", view.findViewById<TextView>(R.id.mWordCountTextView).text.toString())
            Thread.sleep(600)
            view.findViewById<View>(R.id.mSubmitTextView).let { fingerTap(it.rootView, it) }
            // The page removes itself after a send, so waiting until it is no longer added also
            // covers the request.
            settle(Duration.ofMillis(100)) { !fragment.isAdded }
            assertEquals(listOf("""POST /meets/m1/comments {"content":"Great"}"""), server.requests)
            assertFalse(fragment.isAdded)
        } finally { controller.destroy(); Thread.sleep(600) /* leaves the shared tap gate open for the next test */ }
    }
}
