/*
 * Reacts to the status response: only when ok is true does it post IdHolder and then PairWithFlag
 * with the application id; false or null posts nothing.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.IdHolder
import com.dorveria.handshake.feature.maskedball.model.event.PairWithFlag
import rx.functions.Action1

internal class SignInResultAction(private val applicationId: String) : Action1<OkFlag?> {

    override fun call(okFlag: OkFlag?) {
        if (okFlag?.ok == true) {
            RxBus.post(IdHolder(applicationId))
            RxBus.post(PairWithFlag(second = applicationId))
        }
    }
}
