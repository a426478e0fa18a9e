package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The state of the shown topic changed.
 */
class TopicStatusChangedEvent
