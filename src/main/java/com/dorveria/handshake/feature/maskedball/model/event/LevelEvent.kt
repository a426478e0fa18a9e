package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A permission row was tapped: pageId is the page that owns the list, index the row index.
 */
class LevelEvent(val pageId: Int, val index: Int)
