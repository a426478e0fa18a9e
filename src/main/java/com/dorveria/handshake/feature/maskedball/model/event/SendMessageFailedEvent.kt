/*
 * Data class for recipient, text and time; the recipient id also becomes the inherited
 * conversationId.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class SendMessageFailedEvent(
    val toHxId: String,
    val message: String,
    val msgTime: Long
) : ConversationEventBase(conversationId = toHxId)
