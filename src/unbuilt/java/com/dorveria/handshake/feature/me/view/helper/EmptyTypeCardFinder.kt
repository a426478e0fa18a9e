package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.model4.ShopItem
import p.n.m_2

object EmptyTypeCardFinder : m_2<List<ShopItem>?, ShopItem?> {
    override fun call(t: List<ShopItem>?): ShopItem? {
        return t?.firstOrNull { shopCard -> shopCard.name == "" }
    }
}
