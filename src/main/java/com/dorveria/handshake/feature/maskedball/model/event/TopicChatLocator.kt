/*
 * Holds a required topic id and chat id, both read-only.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class TopicChatLocator(
    val topicId: String,
    val chatId: String
)
