package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The room of topicId and chatId changed; its page redraws the room views.
 */
class RoomViewRefreshEvent(private val topicId: String?, private val chatId: String?) {
    fun getTopicId(): String? = topicId

    fun getChatId(): String? = chatId
}
