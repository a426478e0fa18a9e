package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the room page of topicId and chatId to join the voice conference.
 */
class JoinConferenceEvent(private val topicId: String?, private val chatId: String?) {
    fun getTopicId(): String? = topicId

    fun getChatId(): String? = chatId
}
