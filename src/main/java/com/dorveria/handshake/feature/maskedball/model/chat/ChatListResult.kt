package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.model4.ChatRelation

/**
 * One page of the chat list: success is false when loading failed, and then the lists are null.
 */
class ChatListResult(
    val success: Boolean,
    val participants: List<ChatSummary>? = null,
    val boardItems: List<ChatRelation>? = null
)
