package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page pageId to collect its topic, or to cancel the collection.
 */
class CollectTopicEvent(val pageId: Int)
