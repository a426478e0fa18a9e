/*
 * Diffs chat notices for BarChatNoticeAdapter. Items match by target user id, and contents match
 * on unread count plus avatar, gender and nickname. Changes are reported as a MemberViewState
 * payload in which only the differing fields are set along with their has-flags, so the adapter
 * updates just those views.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import androidx.recyclerview.widget.DiffUtil
import com.dorveria.handshake.feature.bar.utils.BarChatNotice

class BarChatDiffCallback : DiffUtil.ItemCallback<BarChatNotice>() {

    override fun areItemsTheSame(oldItem: BarChatNotice, newItem: BarChatNotice): Boolean {
        return oldItem.coffeeChat?.toUserId == newItem.coffeeChat?.toUserId
    }

    override fun areContentsTheSame(oldItem: BarChatNotice, newItem: BarChatNotice): Boolean {
        // Package-level comparison of unread count and user info
        return com.dorveria.handshake.feature.bar.view.adapter.areItemsTheSame(oldItem, newItem)
    }

    override fun getChangePayload(oldItem: BarChatNotice, newItem: BarChatNotice): Any? {
        // Example: if only unreadCount goes from 2 to 5, the payload carries firstCount 5 with
        // isHasFirstCount true, and no other field is set here.
        val payload = MemberViewState()

        if (oldItem.unreadCount != newItem.unreadCount) {
            payload.firstCount = newItem.unreadCount
            payload.isHasFirstCount = true
        }
        if (oldItem.coffeeChat.userInfo?.avatar != newItem.coffeeChat.userInfo?.avatar) {
            payload.firstLabel = newItem.coffeeChat.userInfo?.avatar
            payload.isHasFirstLabel = true
        }
        if (oldItem.coffeeChat.userInfo?.gender != newItem.coffeeChat.userInfo?.gender) {
            payload.secondCount = newItem.coffeeChat.userInfo?.gender
            payload.isHasSecondCount = true
        }
        if (oldItem.coffeeChat.userInfo?.nickname != newItem.coffeeChat.userInfo?.nickname) {
            payload.secondLabel = newItem.coffeeChat.userInfo?.nickname
            payload.isHasSecondLabel = true
        }

        return payload
    }
}
