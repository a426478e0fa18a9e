package com.dorveria.handshake.feature.oauth

import p.e_2
import p.k_2

internal object TokenRefreshCheck : e_2.a<Boolean> {

    override fun call(subscriber: k_2<in Boolean>) {
        // Holding RefreshTokenInterceptor.LOCK keeps this refresh from overlapping other code that
        // locks it.
        val valid = synchronized(RefreshTokenInterceptor.LOCK) {
            RefreshTokenInterceptor.refreshSession()
        }
        subscriber.onNext(valid)
        subscriber.onCompleted()
    }
}
