package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The conversation conversationId was read.
 */
class ConversationReadEvent(val conversationId: String?)
