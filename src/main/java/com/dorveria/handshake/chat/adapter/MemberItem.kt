/*
 * Seat item wrapping one RoomMember, drawn with the member view type.
 */
package com.dorveria.handshake.chat.adapter

import com.dorveria.handshake.model2.RoomMember

/**
 * 成员项，用于展示自习室成员
 */
class MemberItem(val studyRoomMember: RoomMember) : StudyRoomListItem() {
    override val viewType: Int
        get() = MemberAdapter.Companion.TYPE_MEMBER
}
