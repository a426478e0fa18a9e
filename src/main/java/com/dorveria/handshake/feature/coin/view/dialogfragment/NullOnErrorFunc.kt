/*
 * Turns any error from the balance request into a null QuotaInfo instead of failing the stream.
 */
package com.dorveria.handshake.feature.coin.view.dialogfragment

import com.dorveria.handshake.billing.model.QuotaInfo
import rx.functions.Func1

internal object NullOnErrorFunc : Func1<Throwable?, QuotaInfo?> {

    override fun call(t: Throwable?): QuotaInfo? {
        return null
    }
}
