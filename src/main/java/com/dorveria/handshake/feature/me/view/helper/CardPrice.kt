/*
 * Totals a card's price for a count; a null price gives null.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.model4.ShopItem

fun ShopItem.calculatePrice(count: Int): Int? {
    return price?.let {
        it * count
    }
}

/**
 * Integer math truncates after multiplying: 30 × 3 × 85 / 100 = 76.
 */
fun ShopItem.calculateOffer(count: Int, discount: Int): Int? {
    return price?.let {
        it * count * discount / 100
    }
}
