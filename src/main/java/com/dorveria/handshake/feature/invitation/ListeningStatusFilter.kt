/*
 * Converts a listening-status response to a Boolean, treating a null response or null flag as
 * false, and posts a ListeningStatusEvent on the bus whenever the result is true.
 */
package com.dorveria.handshake.feature.invitation

import com.dorveria.handshake.app.listening.model.event.ListeningStatusEvent
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.network.model.ListeningStatusResponse
import rx.functions.Func1

internal object ListeningStatusFilter : Func1<ListeningStatusResponse?, Boolean> {
    override fun call(t: ListeningStatusResponse?): Boolean {
        val isListening = t?.listening ?: false
        if (isListening) {
            EventBus.post(ListeningStatusEvent())
        }
        return isListening
    }
}
