package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A collection was deleted.
 */
class CollectionDeletedEvent
