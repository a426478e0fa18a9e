package com.dorveria.handshake.feature.visitor.event

/**
 * Receivers compare eventFilter with their own hashId and ignore events meant for other screens.
 */
data class BackActionEvent(val eventFilter: Int) {
    /** The list page the event is meant for; the same id as eventFilter. */
    val pageId: Int
        get() = eventFilter
}
