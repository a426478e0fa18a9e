/*
 * Checks that the recommended-mentor list pages through a FakeServer. loadTwoPages answers the
 * recommendation path with 20 mentors, adds the fragment to the host activity, waits for the first
 * page, forces a second load, and then hands the fragment, its RecyclerView and the server to a
 * check. The server records each request as method, path and query, so tests compare those strings
 * to see which page was asked for. The activity is destroyed after every check, pass or fail.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.activity.GKActivityTest
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.mentorv1.ApiClient
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Mentors recommended next to one mentor: pages of 20 asked by mentor id, page by page. */
@RunWith(RobolectricTestRunner::class)
class RecommendMentorListFragmentTest {

    /**
     * This is the key the FakeServer matches. The query, such as ?page=2, is recorded after it,
     * but the same body answers every page, so each load adds 20 rows.
     */
    private val path = "GET /mentors/m1/recommended_mentors"

    /** Opens the list, lets the first page (20 mentors) load and asks for the next one. */
    private fun loadTwoPages(check: (RecommendMentorListFragment, RecyclerView, FakeServer) -> Unit) {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // Builds a JSON array of 20 objects, ids r1 to r20 and names n1 to n20, which is as many
        // as the per_page=20 the fragment asks for.
        val page = (1..20).joinToString(",", "[", "]") { "{\"id\":\"r$it\",\"name\":\"n$it\"}" }
        val server = FakeServer(mapOf(path to page))
        // ApiClient is a singleton, so pointing it at the fake Retrofit before the fragment exists
        // sends the fragment's calls to this server.
        ApiClient.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(GKActivityTest.HostActivity::class.java).setup()
        val fragment = RecommendMentorListFragment.newInstance("m1", "r")
        controller.get().supportFragmentManager.beginTransaction().add(controller.get().main, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The first page's 20 rows must be bound before loadMore runs, so that page 2 follows page
        // 1.
        settle { list.adapter?.itemCount == 20 }
        // What scrolling to the end does.
        FDSwipeRefreshListFragment::class.java.getDeclaredMethod("loadMore").apply { isAccessible = true }.invoke(fragment)
        // A count of 40 means page 2's rows were appended to page 1's, not swapped in for them.
        settle { list.adapter?.itemCount == 40 }
        try { check(fragment, list, server) } finally { controller.destroy() }
    }

    @Test
    fun pagesAreRequestedInTurn() = loadTwoPages { _, list, server ->
        assertEquals(listOf("$path?page=1&per_page=20", "$path?page=2&per_page=20"), server.requests)
        assertEquals(40, list.adapter?.itemCount)
    }

    @Test
    fun refreshStartsAgainFromPageOneAndRowsAreLaidOut() = loadTwoPages { fragment, list, server ->
        assertNotNull(list.layoutManager) // without one the rows are never laid out
        // refresh(true) must drop both loaded pages and fetch again, leaving 20 rows.
        fragment.refresh(true)
        settle { server.requests.size == 3 }
        settle { list.adapter?.itemCount == 20 }
        // The third request, at index 2, asks for page 1 again rather than page 3.
        assertEquals("$path?page=1&per_page=20", server.requests[2])
    }
}
