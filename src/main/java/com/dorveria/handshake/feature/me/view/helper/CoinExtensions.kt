/*
 * Null when the balance is missing; otherwise whether it reaches amount, inclusive.
 */
package com.dorveria.handshake.feature.me.view.helper

import com.dorveria.handshake.billing.model.QuotaInfo

fun QuotaInfo.haveEnoughCoins(amount: Int): Boolean? {
    return balance?.toInt()?.let {
        it >= amount
    }
}
