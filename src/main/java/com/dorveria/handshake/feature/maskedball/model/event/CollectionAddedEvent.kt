package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A collection was added on the page eventFilter; url is where its list is loaded from.
 */
class CollectionAddedEvent(val eventFilter: Int, val url: String?)
