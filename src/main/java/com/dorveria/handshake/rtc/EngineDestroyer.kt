/*
 * Subscription body that calls RtcEngine.destroy synchronously, then emits true and completes
 * unless unsubscribed; destroyEngine runs it on a new thread.
 */
package com.dorveria.handshake.rtc

import rx.Observable
import rx.Subscriber
import io.agora.rtc.RtcEngine

internal class EngineDestroyer private constructor() : Observable.OnSubscribe<Boolean> {
    companion object {
        val instance = EngineDestroyer()
    }

    override fun call(subscriber: Subscriber<in Boolean>) {
        RtcEngine.destroy()
        if(!subscriber.isUnsubscribed) {
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    }

}
