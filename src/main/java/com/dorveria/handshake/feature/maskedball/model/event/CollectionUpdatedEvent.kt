package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A collection changed.
 */
class CollectionUpdatedEvent
