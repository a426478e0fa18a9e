package com.dorveria.handshake.chat.adapter

/**
 * 自习室成员列表项（空位和成员）
 */
sealed class StudyRoomListItem {

    /**
     * The default is MemberAdapter.TYPE_MEMBER; subclasses override it.
     */
    open val viewType: Int
        get() = MemberAdapter.TYPE_MEMBER
}
