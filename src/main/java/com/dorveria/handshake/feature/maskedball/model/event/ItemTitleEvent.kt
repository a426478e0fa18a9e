package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The menu item itemTitle was picked in the bottom menu opened by the page itemId.
 */
class ItemTitleEvent(val itemId: Int, val itemTitle: String?)
