package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The conversation with topicId (a user id) changed.
 */
class TopicEvent(val topicId: String?)
