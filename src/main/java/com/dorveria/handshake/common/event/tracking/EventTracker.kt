package com.dorveria.handshake.common.event.tracking

import com.dorveria.handshake.common.model.bus.RxBus

/**
 * Hands a tracking event to the bus, where the screen that records it picks it up.
 */
object EventTracker {
    fun track(event: Any) {
        RxBus.post(event)
    }
}
