package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A permission row was tapped: itemPosition is the page that owns the list, level the row index.
 */
class LevelEvent(val itemPosition: Int, val level: Int)
