/*
 * Does the same check as ConferenceEndFilter, but for the model5 OkResponse: only a successful
 * reply posts a VisitorRefreshEvent and returns true.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.visitor.event.VisitorRefreshEvent
import com.dorveria.handshake.model5.OkResponse
import rx.functions.Func1

object MentorEndFilter : Func1<OkResponse?, Boolean> {
    override fun call(response: OkResponse?): Boolean {
        return shouldPostEnd(response)
    }

    fun shouldPostEnd(response: OkResponse?): Boolean {
        // A null response or a null ok returns false without posting an event.
        if (response?.ok == true) {
            RxBus.post(VisitorRefreshEvent())
            return true
        }
        return false
    }
}
