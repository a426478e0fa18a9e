/*
 * Tells DiffUtil how to compare chat messages: two entries are the same item when their underlying
 * message ids match.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import androidx.recyclerview.widget.DiffUtil
import com.dorveria.handshake.popup.model.PopupChatMessage

internal class MessageDiffCallback: DiffUtil.ItemCallback<PopupChatMessage>() {

    override fun areItemsTheSame(
        oldItem: PopupChatMessage,
        newItem: PopupChatMessage
    ): Boolean {
        return oldItem.emMessage.msgId == newItem.emMessage.msgId
    }

    override fun areContentsTheSame(
        oldItem: PopupChatMessage,
        newItem: PopupChatMessage
    ): Boolean {
        // Always false, so every matched item is reported as changed and rebound on each diff.
        return false
    }
}
