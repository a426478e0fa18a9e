package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The menu item itemTitle was picked in the bottom menu opened by the page pageId.
 */
class ItemTitleEvent(val pageId: Int, val itemTitle: String?)
