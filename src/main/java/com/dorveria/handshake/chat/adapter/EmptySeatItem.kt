/*
 * Unfilled seat item, identified by its seat index and drawn with the empty-seat view type.
 */
package com.dorveria.handshake.chat.adapter

/**
 * 空位占位项，用于填充未满的学习位
 */
class EmptySeatItem(val seatIndex: Int) : StudyRoomListItem() {
    override val viewType: Int
        get() = MemberAdapter.Companion.TYPE_EMPTY_SEAT
}
