/*
 * Data class carrying a page id and a title that may be null.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class UpdateTopicTitleEvent(
    val pageId: Int,
    val title: String?
)
