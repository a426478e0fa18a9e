/*
 * Read-only pair of a non-null topic id and a non-null chat id.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class TopicChatRef(
    val topicId: String,
    val chatId: String
)
