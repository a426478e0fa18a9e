/*
 * Returns the first card whose name equals the literal in the predicate, or null for a null list
 * or no match.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.model4.ShopItem
import rx.functions.Func1

object EmptyTypeCardFinder : Func1<List<ShopItem>?, ShopItem?> {
    override fun call(t: List<ShopItem>?): ShopItem? {
        return t?.firstOrNull { shopCard -> shopCard.name == "" }
    }
}
