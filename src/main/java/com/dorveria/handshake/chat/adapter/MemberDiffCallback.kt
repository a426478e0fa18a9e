/*
 * Tells DiffUtil how seat items match and what changed. Seats match by index and members by
 * userId. A member counts as unchanged only when its avatar, gender, task status and focus time
 * all match, and any change yields flags naming which fields differ.
 */
package com.dorveria.handshake.chat.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * 成员列表 DiffUtil 回调
 */
class MemberDiffCallback : DiffUtil.ItemCallback<StudyRoomListItem>() {

    /**
     * Empty seats always have equal contents, and a member never equals a seat.
     */
    override fun areContentsTheSame(oldItem: StudyRoomListItem, newItem: StudyRoomListItem): Boolean {
        return when (oldItem) {
            is EmptySeatItem -> newItem is EmptySeatItem
            is MemberItem -> newItem is MemberItem &&
                    areMemberInfosSame(oldItem.studyRoomMember.userInfo, newItem.studyRoomMember.userInfo) &&
                    areTasksSame(oldItem.studyRoomMember.task, newItem.studyRoomMember.task)
        }
    }

    override fun areItemsTheSame(oldItem: StudyRoomListItem, newItem: StudyRoomListItem): Boolean {
        // && binds tighter than ||, so these are two separate checks, one for each item kind.
        return oldItem is EmptySeatItem && newItem is EmptySeatItem && oldItem.seatIndex == newItem.seatIndex ||
                oldItem is MemberItem && newItem is MemberItem &&
                oldItem.studyRoomMember.userId == newItem.studyRoomMember.userId
    }

    /**
     * DiffUtil asks for a payload only for items that are the same but whose contents differ. For
     * example, focus time going from 300 to 310 with the same status sets only timerChanged, which
     * leads to bindTask.
     */
    override fun getChangePayload(oldItem: StudyRoomListItem, newItem: StudyRoomListItem): Any? {
        return if (oldItem is MemberItem && newItem is MemberItem) {
            StudyRoomMemberState(
                avatarChanged = oldItem.studyRoomMember.userInfo?.avatar != newItem.studyRoomMember.userInfo?.avatar,
                genderChanged = oldItem.studyRoomMember.userInfo?.gender != newItem.studyRoomMember.userInfo?.gender,
                statusChanged = oldItem.studyRoomMember.task?.status != newItem.studyRoomMember.task?.status,
                timerChanged = oldItem.studyRoomMember.task?.focusDuration != newItem.studyRoomMember.task?.focusDuration,
                studyRoomMember = newItem.studyRoomMember
            )
        } else {
            // Seats get the default null payload, which means a full rebind.
            super.getChangePayload(oldItem, newItem)
        }
    }
}
