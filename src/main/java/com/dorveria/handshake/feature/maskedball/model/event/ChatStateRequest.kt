package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the pages of topicId or applicationId to refresh their state; isLive marks a room that is
 * talking now.
 */
class ChatStateRequest(
    private val topicId: String? = null,
    private val applicationId: String? = null,
    val isLive: Boolean = false
) {
    fun getTopicId(): String? = topicId

    fun getApplicationId(): String? = applicationId

    /** A request names at least one of the topic and the application. */
    val isValid: Boolean get() = topicId != null || applicationId != null
}
