/*
 * Turns a tap anywhere on the item view into a PermissionGrantedEvent on the RxBus. Nothing is
 * posted until bindClickListener has been called.
 */
package com.dorveria.handshake.feature.order.view.viewholder

import android.view.View
import com.dorveria.handshake.module.order.model.event.PermissionGrantedEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class SelectPictureViewHolder(view: View, private val position: Int) : BaseViewHolder(view) {

    fun bindClickListener() {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                // Posts the position fixed at construction, so rebinding this holder to another
                // row does not change the value sent.
                EventBus.post(PermissionGrantedEvent(position))
            }
        })
    }
}
