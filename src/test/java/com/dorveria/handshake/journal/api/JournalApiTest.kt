/*
 * Fetches journal pages through fetchJournalPage using one shared PagedState with page size 5, and
 * feeds each answer back through updatePage. It then reads the page numbers the fake server
 * received. A non-empty list moves the page forward, an empty list keeps it, and a refresh starts
 * again at 1.
 */
package com.dorveria.handshake.journal.api

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.network4.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Topics I want to talk about: the journal list pages with PagedState. */
@RunWith(RobolectricTestRunner::class)
class JournalApiTest {

    @Test
    fun pagesAdvanceOnDataRepeatOnEmptyAndRestartOnRefresh() {
        val server = FakeServer(mapOf("GET /journals" to "[{}]"))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val state = PagedState<UserCard>(pageSize = 5)

        // updatePage must run after every fetch, since the next fetch reads its page from state.
        // When empty is set, the fetched list is discarded, so the server's answer never has to
        // change.
        fun load(refresh: Boolean, empty: Boolean = false) {
            val list = fetchJournalPage(state, refresh).toBlocking().single().body()
            state.updatePage(refresh, if (empty) emptyList() else list)
        }
        load(refresh = false)
        load(refresh = false)
        load(refresh = false, empty = true)
        load(refresh = false)
        load(refresh = true)
        load(refresh = false)

        // Trace: pages 1 and 2 return data. Page 3 is emptied, so the next load asks for 3 again.
        // The refresh asks for 1, and the load after it asks for 2.
        assertEquals(listOf(1, 2, 3, 3, 1, 2), server.requests.map { it.substringAfter("page=").substringBefore('&').toInt() })
        assertEquals("GET /journals?page=2&per_page=5", server.requests.last())
    }
}
