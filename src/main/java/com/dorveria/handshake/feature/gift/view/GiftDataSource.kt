package com.dorveria.handshake.feature.gift.view

import com.dorveria.handshake.gift.model.Gift

/**
 * Supplies the gifts for a page position, plus the id of the selected gift.
 */
interface GiftDataSource {
    fun getGifts(position: Int): List<Gift>?
    fun getCheckedGiftId(): String?
}
