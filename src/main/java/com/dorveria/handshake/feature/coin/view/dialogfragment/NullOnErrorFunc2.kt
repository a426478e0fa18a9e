/*
 * Turns any error from the product request into a null product list instead of failing the stream.
 */
package com.dorveria.handshake.feature.coin.view.dialogfragment

import com.dorveria.handshake.billing.model.CoinProduct
import rx.functions.Func1

internal object NullOnErrorFunc2 : Func1<Throwable?, List<CoinProduct>?> {

    override fun call(t: Throwable?): List<CoinProduct>? {
        return null
    }
}
