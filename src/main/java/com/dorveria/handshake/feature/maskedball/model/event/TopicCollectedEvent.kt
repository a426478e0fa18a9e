package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A topic was collected.
 */
class TopicCollectedEvent
