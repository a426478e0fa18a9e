/*
 * Combines the balance and the product list into one Pair without checking either value, so the
 * zipped stream in the product dialog emits both results together.
 */
package com.dorveria.handshake.feature.coin.view.dialogfragment

import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.billing.model.CoinProduct
import com.dorveria.handshake.billing.model.QuotaInfo
import rx.functions.Func2

internal object PairZipFunc : Func2<QuotaInfo?, List<CoinProduct>?, Pair<QuotaInfo?, List<CoinProduct>?>> {

    override fun call(t1: QuotaInfo?, t2: List<CoinProduct>?): Pair<QuotaInfo?, List<CoinProduct>?>? {
        return Pair(t1, t2)
    }
}
