package com.dorveria.handshake.feature.maskedball.model.event

/**
 * One of my applications was tapped on the page eventFilter: open its chat.
 */
class ApplicationChosenEvent(val applicationId: String, val chatId: String?, val eventFilter: Int) {
    val objectId: Int get() = eventFilter

    fun pageHashKey(): Int = eventFilter
}
