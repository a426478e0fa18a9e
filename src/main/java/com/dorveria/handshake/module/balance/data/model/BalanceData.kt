package com.dorveria.handshake.module.balance.data.model

/**
 * Wallet figures of the balance screen, in the smallest currency unit; null until a source has
 * reported. Kept across state saves as JSON.
 */
class BalanceData {

    var total: Int? = null

    var withdrawable: Int? = null

    var frozen: Int? = null

    fun clear() {
        total = null
        withdrawable = null
        frozen = null
    }
}
