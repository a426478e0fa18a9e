package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the page whose hash id is eventFilter to fold or unfold its topic info header.
 */
class FoldTopicInfoEvent(val eventFilter: Int) {
    val pageId: Int get() = eventFilter
}
