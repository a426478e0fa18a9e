/*
 * Feeds MemberAdapter lists of default RoomMember objects and checks the items it builds: three
 * members are padded to eight items with empty seats numbered by position, ten members are all
 * kept with no cap, and a null list yields eight empty seats numbered 0 to 7.
 */
package com.dorveria.handshake.chat.adapter

import android.widget.FrameLayout
import com.dorveria.handshake.feature.studyroom.view.viewholder.SRMemberPlaceHolderViewHolder
import com.dorveria.handshake.model2.RoomMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Study room: the member grid always shows eight seats, members first and numbered
 * empty seats after them; a full room keeps every member.
 */
@RunWith(RobolectricTestRunner::class)
class MemberAdapterTest {

    /**
     * A null count passes null to submitMembers; otherwise n default members are submitted.
     */
    private fun seats(count: Int?) = MemberAdapter().apply {
        submitMembers(count?.let { n -> List(n) { RoomMember() } })
    }

    @Test
    fun membersArePaddedWithNumberedEmptySeats() {
        val three = seats(3)
        assertEquals(8, three.itemCount)
        assertEquals(List(3) { MemberAdapter.TYPE_MEMBER } + List(5) { MemberAdapter.TYPE_EMPTY_SEAT },
            (0 until 8).map { three.getItemViewType(it) })
        // Empty seats continue the numbering after the members: three members leave seats 3 to 7.
        assertEquals((3..7).toList(), three.currentList.filterIsInstance<EmptySeatItem>().map { it.seatIndex })
        val holder = three.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), MemberAdapter.TYPE_EMPTY_SEAT)
        assertTrue(holder is SRMemberPlaceHolderViewHolder)

        // Ten members give ten items, all MemberItem, so the grid grows past eight rather than
        // dropping anyone.
        assertTrue(seats(10).currentList.let { it.size == 10 && it.all { item -> item is MemberItem } })
        assertEquals((0..7).toList(), seats(null).currentList.map { (it as EmptySeatItem).seatIndex })
    }
}
