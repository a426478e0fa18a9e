package com.dorveria.handshake.feature.oauth

import rx.Observable
import rx.Subscriber

internal object TokenRefreshCheck : Observable.OnSubscribe<Boolean> {

    override fun call(subscriber: Subscriber<in Boolean>) {
        // Holding JwtAuthInterceptor.REFRESH_LOCK keeps this refresh from overlapping other code that
        // locks it.
        val valid = synchronized(JwtAuthInterceptor.REFRESH_LOCK) {
            JwtAuthInterceptor.refreshSession()
        }
        subscriber.onNext(valid)
        subscriber.onCompleted()
    }
}
