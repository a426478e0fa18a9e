/*
 * Tells DiffUtil that two messages are the same item when their EM message ids match. Contents are
 * never reported equal, so every matched message is re-bound on each submission.
 */
package com.dorveria.handshake.feature.spy.message

import androidx.recyclerview.widget.DiffUtil
import com.dorveria.handshake.popup.model.PopupChatMessage

/**
 * DiffUtil 回调，用于在消息列表变化时计算差异。
 *
 * 以环信消息的 msgId 判定是否为同一条消息；[areContentsTheSame] 始终返回 false，
 * 因此同一条消息每次提交都会重新绑定。
 */
internal class MessageDiffCallback : DiffUtil.ItemCallback<PopupChatMessage>() {

    override fun areItemsTheSame(
        oldItem: PopupChatMessage,
        newItem: PopupChatMessage
    ): Boolean = oldItem.emMessage.msgId == newItem.emMessage.msgId

    override fun areContentsTheSame(
        oldItem: PopupChatMessage,
        newItem: PopupChatMessage
    ): Boolean = false  // Always re-bind
}
