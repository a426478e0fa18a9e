/*
 * Handles a MaskedBallState event: when enabled it resets MainPagerManager, otherwise it marks the
 * masked ball visible and then shows it. The event must not be null.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.feature.maskedball.model.event.BooleanStateEvent as MaskedBallState
import com.dorveria.handshake.module.mainpager.logic.manager.impl.MainPagerManager
import rx.functions.Action1

internal object MaskedBallStateAction : Action1<MaskedBallState> {

    override fun call(t: MaskedBallState?) {
        if (t!!.isEnabled) {
            MainPagerManager.getInstance().reset()
        } else {
            MainPagerManager.getInstance().setMaskedBallVisible(true)
            MainPagerManager.getInstance().showMaskedBall()
        }
    }
}
