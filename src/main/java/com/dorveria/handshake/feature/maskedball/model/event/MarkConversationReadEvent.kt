package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the room page of topicId and chatId to mark conversationId read.
 */
class MarkConversationReadEvent(
    private val topicId: String?,
    private val chatId: String?,
    private val conversationId: String?
) {
    fun getTopicId(): String? = topicId

    fun getChatId(): String? = chatId

    fun getConversationId(): String? = conversationId
}
