/*
 * Checks paging in NewFundHistoryListFragment against one fake server that answers every
 * withdrawals request with the same full page of 20. After the first load, the private `loadMore`
 * is called by reflection, as scrolling to the end would, and a second page is awaited.
 * `refreshData` then has to go back to page 1 and replace the list. The log of requests shows
 * which page each load asked for.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.bank.RetrofitHolder
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job "wallet": the withdrawal history pages on: a full first page lets the next page load and
 * append; a refresh starts again from the first page.
 */
@RunWith(RobolectricTestRunner::class)
class NewFundHistoryListFragmentTest {

    @Test
    fun loadsMorePagesAndRefreshStartsOver() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // Builds a JSON array of 20 withdrawals, w1 to w20: as many as per_page, so the list takes
        // it as a full page with more to come.
        val page = (1..20).joinToString(",", "[", "]") { """{"id":"w$it","amount":100,"status":"done"}""" }
        // The route has no query string, yet requests are logged with it, so every page number
        // gets these same 20 rows.
        val server = FakeServer(mapOf("GET /withdraws" to page))
        RetrofitHolder.getInstance().setRetrofit(server.retrofit)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()

        val fragment = NewFundHistoryListFragment.create()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // `!!` fails at once if the list has no adapter yet.
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!
        settle { adapter.itemCount == 20 }
        assertEquals(listOf("GET /withdraws?page=1&per_page=20"), server.requests)

        // What the list does when scrolled to its end.
        FDSwipeRefreshListFragment::class.java.getDeclaredMethod("loadMore").apply { isAccessible = true }.invoke(fragment)
        // The second page is appended: 20 + 20 = 40.
        settle { adapter.itemCount == 40 }
        assertEquals("GET /withdraws?page=2&per_page=20", server.requests.last())
        assertEquals(40, adapter.itemCount)

        fragment.refreshData()
        // A refresh replaces the list rather than adding to it, so 40 falls back to 20.
        settle { adapter.itemCount == 20 }
        assertEquals("GET /withdraws?page=1&per_page=20", server.requests.last())
        // Page 1, page 2, then page 1 again.
        assertEquals(3, server.requests.size)

        controller.destroy()
    }
}
