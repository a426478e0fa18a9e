package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page pageId to insert text into its input.
 */
class InsertTextEvent(private val pageId: Int, private val text: String?) {
    fun getPageId(): Int = pageId

    fun getText(): String? = text
}
