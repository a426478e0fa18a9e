/*
 * Records in PrefsStore that automatic locating has completed whenever an EmptyModelOne event
 * arrives; the event's contents are ignored.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.module.location.EmptyModelOne
import rx.functions.Action1

internal object LocateCompleteAction : Action1<EmptyModelOne> {

    override fun call(numberEmpty: EmptyModelOne) {
        PrefsStore.putBoolean("is_automatically_locate_complete", true)
    }
}
