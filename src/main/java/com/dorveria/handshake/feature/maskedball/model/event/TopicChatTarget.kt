package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Stores a non-null topic id and chat id, both fixed at construction.
 */
class TopicChatTarget(
    val topicId: String,
    val chatId: String
)
