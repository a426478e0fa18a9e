/*
 * Data class carrying a page, a topic and a tab position, plus optional tips text.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class TimeChangedEvent(
    val pageId: Int,
    val topicId: String,
    val tabPosition: Int,
    val tips: String?
)
