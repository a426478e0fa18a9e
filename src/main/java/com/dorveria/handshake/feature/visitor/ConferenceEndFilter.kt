/*
 * Turns a quit-room reply into a Boolean for an Rx map step, and posts a VisitorRefreshEvent on
 * RxBus when the reply reports success.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent
import com.dorveria.handshake.model2.OkResponse
import rx.functions.Func1

object ConferenceEndFilter : Func1<OkResponse?, Boolean> {
    override fun call(okResponse: OkResponse?): Boolean {
        return shouldPostEnd(okResponse)
    }

    fun shouldPostEnd(okResponse: OkResponse?): Boolean {
        // A null reply or a null ok gives false and posts nothing.
        if (okResponse?.ok == true) {
            RxBus.post(VisitorRefreshEvent())
            return true
        }
        return false
    }
}
