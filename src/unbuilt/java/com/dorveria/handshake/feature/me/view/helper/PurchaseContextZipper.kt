package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.model4.ShopItem
import com.dorveria.handshake.billing.model.QuotaInfo
import p.n.o_2

object PurchaseContextZipper : o_2<ShopItem?, QuotaInfo?, Int?, Triple<ShopItem?, QuotaInfo?, Int?>> {
    override fun a(t1: ShopItem?, t2: QuotaInfo?, t3: Int?): Triple<ShopItem?, QuotaInfo?, Int?> {
        return Triple(t1, t2, t3)
    }
}
