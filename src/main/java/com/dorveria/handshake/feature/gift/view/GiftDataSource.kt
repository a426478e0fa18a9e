package com.dorveria.handshake.feature.gift.view

import com.dorveria.handshake.gift.model.Gift

/**
 * Supplies the gifts for a page position, plus a title.
 */
interface GiftDataSource {
    fun getGifts(position: Int): List<Gift>
    fun getTitle(): String
}
