/*
 * Data class for recipient, text and time; toHxId is also passed up as conversationId.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class SendMessageSuccessfullyEvent(
    val toHxId: String,
    val message: String,
    val msgTime: Long
) : ConversationEventBase(conversationId = toHxId)
