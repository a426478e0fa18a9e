package com.dorveria.handshake.feature.blinddate.view.viewholder

/**
 * giftId is non-null for every call.
 */
interface GiftSelectCallback {
    fun onGiftSelected(giftId: String)
}
