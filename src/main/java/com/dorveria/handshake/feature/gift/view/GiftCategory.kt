/*
 * Pairs a numeric category id with an optional display label.
 */
package com.dorveria.handshake.feature.gift.view

class GiftCategory(
    val id: Int,
    val label: String?
)
