/*
 * Data class pairing a page id with a tab position.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class TimeTabPositionChangedEvent(
    val pageId: Int,
    val position: Int
)
