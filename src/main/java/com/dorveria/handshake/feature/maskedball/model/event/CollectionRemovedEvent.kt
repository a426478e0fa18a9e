package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A collection was removed.
 */
class CollectionRemovedEvent
