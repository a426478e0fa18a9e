/*
 * Discards a model2 OkResponse from a study-room kick and emits null instead.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.model2.OkResponse
import rx.functions.Func1

object StudyKickOutToNull : Func1<OkResponse, Unit?> {

    override fun call(response: OkResponse?): Unit? {
        return null
    }
}
