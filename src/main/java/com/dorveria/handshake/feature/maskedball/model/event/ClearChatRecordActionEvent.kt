package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the message list hashId to delete the conversation conversationId with its records.
 */
class ClearChatRecordActionEvent(val hashId: Int, val conversationId: String?)
