package com.dorveria.handshake.module.base.support.format

import java.util.Locale

/**
 * Prices come in fen (cents) and are shown in yuan with two decimals: 1990 gives "19.90". A
 * missing price counts as 0.
 */
object PriceFormatter {
    @JvmStatic
    fun format(price: Int?): String = String.format(Locale.US, "%.2f", (price ?: 0) / 100f)

    @JvmStatic
    fun formatPrice(price: Int?): String = format(price)

    @JvmStatic
    fun formatInput(price: Int?): String = format(price)
}
