/*
 * Handles any click by posting the navigation action id toward the MaskedBall screen, wrapped in
 * ResIdHolder, on RxBus, leaving navigation to its receiver.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus

class GreetListClickListener : GKOnClickListener() {
    override fun onViewClicked(position: Int, v: View?) {
        RxBus.post(ResIdHolder(R.id.action_mainActivity_toMaskedBallFragment))
    }
}
