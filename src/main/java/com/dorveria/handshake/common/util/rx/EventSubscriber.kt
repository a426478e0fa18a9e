package com.dorveria.handshake.common.util.rx

import rx.functions.Action1

/**
 * Receives bus events in subscribe(). A subclass overrides onEvent, or onNext to see each event
 * before onEvent.
 */
abstract class EventSubscriber<T> : Action1<T> {
    override fun call(event: T) {
        onNext(event)
    }

    open fun onNext(event: T) {
        onEvent(event)
    }

    open fun onEvent(event: T) {
    }
}
