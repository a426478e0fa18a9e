/*
 * Combiner for the zip in loadDialogData: keeps card, balance and discount in that order, which
 * the subscriber reads as first, second and third.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.model4.ShopItem
import com.dorveria.handshake.billing.model.QuotaInfo
import rx.functions.Func3

object PurchaseContextZipper : Func3<ShopItem?, QuotaInfo?, Int?, Triple<ShopItem?, QuotaInfo?, Int?>> {
    override fun call(t1: ShopItem?, t2: QuotaInfo?, t3: Int?): Triple<ShopItem?, QuotaInfo?, Int?> {
        return Triple(t1, t2, t3)
    }
}
