/*
 * Checks when AllTagListFragment asks for its tags. First, ApiClient points at a fake with no
 * routes, and exactly one tag request is expected. Then a fake serving two tags is swapped in, and
 * a pause and resume of the host activity must fetch them and show two rows. A final pause and
 * resume must make no further request. Each FakeServer keeps its own request list, so the list
 * shows which fake saw each call.
 */
package com.dorveria.handshake.feature.homepage.view.fragment

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.mentorv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** All tags: the tags load on resume; a failed load is retried on the next resume, a good one is kept. */
@RunWith(RobolectricTestRunner::class)
class AllTagListFragmentTest {

    @Test
    fun failedLoadIsRetriedOnResumeAndALoadedListIsKept() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val failing = FakeServer(emptyMap()).also { ApiClient.getInstance().setRetrofit(it.retrofit) }
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = AllTagListFragment.create()
            fragment.start()
            settle(Duration.ofMillis(100)) { failing.requests.isNotEmpty() }
            // Advances the main looper clock by a second, gives worker threads real time, then
            // runs what they posted, so any retry or late callback from the failed load is
            // recorded before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
            // A single request: the failure alone does not trigger another load; only a later
            // resume does.
            assertEquals(listOf("GET /tags"), failing.requests)

            val server = FakeServer(mapOf("GET /tags" to """[{"id":1,"name":"Music"},{"id":2,"name":"Film"}]"""))
            // The new server is installed before the resume, so the load that the resume triggers
            // reaches it.
            ApiClient.getInstance().setRetrofit(server.retrofit)
            controller.pause().resume()
            val list = { fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
            settle(Duration.ofMillis(100)) { list().childCount == 2 }
            assertEquals(listOf("GET /tags"), server.requests)
            // The second row shows the second tag from the response, so rows keep the server's
            // order.
            assertEquals("Film", list().getChildAt(1).findViewById<TextView>(R.id.text_view_tag_child_name).text.toString())

            controller.pause().resume()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
            // The count stays at one after the same draining, so a resume with a loaded list does
            // not fetch again.
            assertEquals(1, server.requests.size)
        } finally { controller.destroy() }
    }
}
