/*
 * Carries the product chosen in the list, tagged with a page id.
 */
package com.dorveria.handshake.feature.coin.view.dialogfragment

import com.dorveria.handshake.billing.model.CoinProduct

class PageProductEvent(
    val pageId: Int,
    val product: CoinProduct?
)
