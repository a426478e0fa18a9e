/*
 * Checks BuyCardsHelper.hasEnoughBalance on a ShopItem and a QuotaInfo that Gson parses from small
 * JSON strings, so any field left out stays unset. The helper answers true or false when count,
 * price and balance are all known, and null otherwise.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.billing.model.QuotaInfo
import com.dorveria.handshake.model4.ShopItem
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Buying props: the coin check BuyCardsHelper runs before a purchase. */
class BuyCardsHelperTest {
    private val gson = Gson()
    private fun item(json: String) = gson.fromJson(json, ShopItem::class.java)
    /**
     * balance(null) parses {}, so the balance field is left unset.
     */
    private fun balance(coins: Int?) = gson.fromJson(if (coins == null) "{}" else "{\"balance\":$coins}", QuotaInfo::class.java)

    @Test
    fun discountedPriceIsComparedWithTheBalance() {
        val card = item("{\"id\":1,\"price\":100}")
        // 3 cards at 80 % cost 240 coins.
        assertEquals(true, BuyCardsHelper.hasEnoughBalance(card, balance(240), 3, 80))
        // One coin short flips the answer, so a balance equal to the discounted cost is enough.
        assertEquals(false, BuyCardsHelper.hasEnoughBalance(card, balance(239), 3, 80))
        // calculatePrice gives the undiscounted 3 × 100 = 300, so the 80 % is applied by
        // hasEnoughBalance, not by calculatePrice.
        assertEquals(300, card.calculatePrice(3))
    }

    @Test
    fun missingCountPriceOrBalanceGivesNoAnswer() {
        val card = item("{\"id\":1,\"price\":100}")
        // A null count, a missing price, an unset balance and a null item each give null rather
        // than false.
        assertNull(BuyCardsHelper.hasEnoughBalance(card, balance(1000), null, 100))
        assertNull(BuyCardsHelper.hasEnoughBalance(item("{\"id\":1}"), balance(1000), 1, 100))
        assertNull(BuyCardsHelper.hasEnoughBalance(card, balance(null), 1, 100))
        assertNull(BuyCardsHelper.hasEnoughBalance(null, balance(1000), 1, 100))
    }
}
