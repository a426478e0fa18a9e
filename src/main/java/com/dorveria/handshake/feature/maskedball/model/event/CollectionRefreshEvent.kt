package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The collections should be loaded again.
 */
class CollectionRefreshEvent
