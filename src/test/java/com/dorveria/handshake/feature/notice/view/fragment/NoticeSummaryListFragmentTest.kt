/*
 * Hosts NoticeSummaryListFragment in GKActivityTest.HostActivity, with NoticeClient pointed at a
 * FakeServer, and reads both the recorded request lines and the list's rows. Each test inits
 * ContextHolder with the application before it builds the server and the host, and destroys the
 * host in a finally block. The first test checks the paging query on the first load and again
 * after refreshData; the second checks a row's avatar drawable and day label.
 */
package com.dorveria.handshake.feature.notice.view.fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.notice.NoticeClient
import com.dorveria.handshake.settle
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Notice centre: the summary list asks for page and per_page, and a refresh starts at page 1; a row
 * shows its sender's avatar and name, the text and the day.
 */
@RunWith(RobolectricTestRunner::class)
class NoticeSummaryListFragmentTest {

    @Test
    fun pageAndPerPageReachTheRequestAndEveryRefreshAsksForPageOne() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // The server answers with a single summary object, which the test then expects as exactly
        // one row.
        val server = FakeServer(mapOf("GET /notices/summary" to """{"content":"hi","unread_count":2,"sender":{"nickname":"Ann"}}"""))
        NoticeClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {

            val fragment = NoticeSummaryListFragment.newInstance()
            fragment.start()
            settle(Duration.ofMillis(100)) { server.requests.isNotEmpty() }
            // Exactly one request so far, and the first load asks for page=1 with per_page=20, not
            // page 0.
            assertEquals(listOf("GET /notices/summary?page=1&per_page=20"), server.requests)
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.f_notice_summary_list_recycler_view)
            // childCount counts the rows laid out, so one summary must give one row.
            settle(Duration.ofMillis(100)) { list.childCount == 1 }
            // The row title is the sender's nickname, not the notice content.
            assertEquals("Ann", list.getChildAt(0).findViewById<TextView>(R.id.tv_notice_item_title).text.toString())

            // A pull to refresh after the first page loaded starts again from the first page.
            fragment.refreshData()
            // The refresh must add exactly one request, which becomes the second entry.
            settle(Duration.ofMillis(100)) { server.requests.size == 2 }
            // Page 1 again even though page 1 has already loaded; a refresh that carried on paging
            // would ask for page=2.
            assertEquals("GET /notices/summary?page=1&per_page=20", server.requests[1])
        } finally { controller.destroy() }
    }

    @Test
    fun aRowShowsTheSendersAvatarAndTheDayOfTheNotice() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val server = FakeServer(mapOf("GET /notices/summary" to """{"content":"hi","date_created":"2020-03-10T20:00:00.000000+0800",""" +
            """"sender":{"nickname":"Ann","avatar":"drawable://${R.drawable.newbie_gift}"}}"""))
        NoticeClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        try {
            val fragment = NoticeSummaryListFragment.newInstance()
            fragment.start()
            // view is null until the fragment's view exists, hence a lambda with safe calls.
            val list = { fragment.view?.findViewById<RecyclerView>(R.id.f_notice_summary_list_recycler_view) }
            settle(Duration.ofMillis(100)) { list()?.childCount == 1 }
            val row = list()!!.getChildAt(0)
            // The icon can be set after the row binds, so the test waits for a drawable before
            // asserting on it.
            settle(Duration.ofMillis(100)) { row.findViewById<ImageView>(R.id.v_notice_item_icon).drawable != null }
            assertNotNull(row.findViewById<ImageView>(R.id.v_notice_item_icon).drawable)
            // The label is the day of date_created, shown as month and day.
            assertEquals("3月10日", row.findViewById<TextView>(R.id.tv_notice_item_label).text.toString())
        } finally { controller.destroy() }
    }
}
