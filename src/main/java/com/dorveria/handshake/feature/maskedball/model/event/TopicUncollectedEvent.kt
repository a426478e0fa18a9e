package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A topic collection was cancelled.
 */
class TopicUncollectedEvent
