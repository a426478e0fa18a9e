package com.dorveria.handshake.feature.gift.event

/**
 * Posted after a gift was sent successfully from the page pageId.
 */
class GiftSentEvent(private val pageId: Int? = null) {
    fun getPageId(): Int? = pageId
}
