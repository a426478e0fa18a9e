/*
 * Cancel entry of a menu list. Its tap, wired once in init, posts a SquareMenuActionEvent with the
 * constructor position, the adapter position at tap time, and isCancel set to true.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.publish.event.SquareMenuActionEvent

class SquareMenuCancelViewHolder(itemView: View, private val position: Int)
    : BaseViewHolder(itemView) {

    init {
        this.itemView.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(identifier: Int, view: View?) {
                RxBus.post(SquareMenuActionEvent(
                    this@SquareMenuCancelViewHolder.position,
                    adapterPosition,
                    isCancel = true
                ))
            }
        })
    }
}
