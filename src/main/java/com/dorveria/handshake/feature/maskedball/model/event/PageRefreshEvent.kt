package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page pageId to load its data again.
 */
class PageRefreshEvent(private val pageId: Int) {
    fun getPageId(): Int = pageId
}
