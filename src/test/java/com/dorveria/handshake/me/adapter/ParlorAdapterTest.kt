/*
 * Builds ParlorAdapter from ParlorsResponse JSON, or from null, with 2 as the second argument, and
 * maps every position's view type back to ItemType. From my_parlors_topic come the running-topic
 * title and rows, and from parlors_list come the stats row and the my-parlors title and rows. The
 * stats row appears only when parlors_list is non-empty.
 */
package com.dorveria.handshake.me.adapter

import com.dorveria.handshake.api.response.parlor.ParlorsResponse
import com.dorveria.handshake.me.adapter.ParlorAdapter.ItemType.MY_PARLOR_LIST
import com.dorveria.handshake.me.adapter.ParlorAdapter.ItemType.MY_PARLOR_TITLE_TEXT
import com.dorveria.handshake.me.adapter.ParlorAdapter.ItemType.PARLOR_BASIC_INFO
import com.dorveria.handshake.me.adapter.ParlorAdapter.ItemType.PARLOR_DOING_LIST
import com.dorveria.handshake.me.adapter.ParlorAdapter.ItemType.PARLOR_DOING_TITLE_TEXT
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Parlors, hosting my parlor: the page lists stats, then running topics, then my parlors;
 * an empty section drops its title, and stats show only with parlors.
 */
@RunWith(RobolectricTestRunner::class)
class ParlorAdapterTest {

    /**
     * fromOrdinal turns each view-type int back into an ItemType, so the adapter's view types are
     * enum ordinals.
     */
    private fun rows(json: String?) = ParlorAdapter(json?.let { Gson().fromJson(it, ParlorsResponse::class.java) }, 2)
        .let { adapter -> (0 until adapter.itemCount).map { ParlorAdapter.ItemType.fromOrdinal(adapter.getItemViewType(it)) } }

    @Test
    fun sectionsFollowTheTwoLists() {
        // Trace: 2 parlors and 3 topics give 1 stats row, then 1 title and 3 running rows, then 1
        // title and 2 my-parlor rows, 8 rows in all.
        assertEquals(listOf(PARLOR_BASIC_INFO, PARLOR_DOING_TITLE_TEXT, PARLOR_DOING_LIST, PARLOR_DOING_LIST, PARLOR_DOING_LIST,
            MY_PARLOR_TITLE_TEXT, MY_PARLOR_LIST, MY_PARLOR_LIST),
            rows("{\"parlors_list\":[{},{}],\"my_parlors_topic\":[{},{},{}]}"))
        // With no parlors, both the stats row and the my-parlors title drop out.
        assertEquals(listOf(PARLOR_DOING_TITLE_TEXT, PARLOR_DOING_LIST), rows("{\"parlors_list\":[],\"my_parlors_topic\":[{}]}"))
        assertEquals(listOf(PARLOR_BASIC_INFO, MY_PARLOR_TITLE_TEXT, MY_PARLOR_LIST), rows("{\"parlors_list\":[{}],\"my_parlors_topic\":[]}"))
        // A null response gives an item count of 0.
        assertEquals(emptyList<Any>(), rows(null))
    }
}
