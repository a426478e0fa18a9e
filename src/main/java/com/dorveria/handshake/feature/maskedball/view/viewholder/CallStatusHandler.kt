/*
 * Acts on a fetched CountdownRoom's status. Closed states open BlindDateFragment, "created" shows
 * a toast, and "started" opens BlindDateFragment2 for contentId unless a call is already active. A
 * null room, a null status or any other status does nothing.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.board.view.BlindDateFragment
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.model3.CountdownRoom
import rx.functions.Action1

class CallStatusHandler(private val contentId: String) : Action1<CountdownRoom> {
    override fun call(t: CountdownRoom?) {
        t?.status?.let {
            when (it) {
                "cupid_closed", "closed", "end" -> BlindDateFragment.newInstance().postShowEvent()
                "created" -> Toaster.showShort("尚未到开场时间")
                "started" -> {
                    // Because let is inline, this return leaves call() itself, so no fragment
                    // opens while a call is in progress.
                    if (CallConferenceHelper.currentCall() != null) {
                        Toaster.showShort("你正在通话中，请先结束通话")
                        return
                    }
                    // Opens the fragment on every value observeState emits, whatever the Boolean
                    // is; errors are dropped.
                    ConferenceHelper.observeState().subscribe(Action1<Boolean> {
                        BlindDateFragment2.newInstance(contentId).postShowEvent()
                    }, IgnoreThrowableAction())
                }
            }
        }
    }
}
