package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A topic was joined.
 */
class TopicJoinedEvent
