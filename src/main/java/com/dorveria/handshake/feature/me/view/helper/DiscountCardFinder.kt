/*
 * Picks the discount of the first non-null privilege whose firstName equals SLUG_DISCOUNT; null
 * when the list is null or nothing matches.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.model5.DiscountItem
import rx.functions.Func1

const val SLUG_DISCOUNT = "discount_for_card_time_plus"

object DiscountCardFinder : Func1<List<DiscountItem?>?, Int?> {
    override fun call(t: List<DiscountItem?>?): Int? {
        return t?.firstOrNull { it?.firstName == SLUG_DISCOUNT }?.discount
    }
}
