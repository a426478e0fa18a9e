package com.dorveria.handshake.workflow

import com.dorveria.handshake.feature.maskedball.view.adapter.MaskedBallHomeAdapter

/**
 * Data model for selectable text cell.
 */
class TypedTextItem(
    val itemViewType: MaskedBallHomeAdapter.ItemType,
    val text: String,
    var selected: Boolean
)
