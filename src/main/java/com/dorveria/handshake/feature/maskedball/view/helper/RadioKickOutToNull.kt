/*
 * Discards a model5 OkResponse from a radio kick and emits null instead.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.model5.OkResponse
import rx.functions.Func1

object RadioKickOutToNull : Func1<OkResponse, Unit?> {
    override fun call(response: OkResponse?): Unit? {
        return null
    }
}
