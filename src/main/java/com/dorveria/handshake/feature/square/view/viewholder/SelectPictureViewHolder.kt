/*
 * Item that, once bindClick is called, posts an EventFilterRequest on each tap carrying the
 * position fixed at construction.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.gallery.request.EventFilterRequest

class SelectPictureViewHolder(view: View, private val position: Int) : BaseViewHolder(view) {

    /**
     * No listener exists until this is called. Calling it again replaces the previous listener.
     */
    fun bindClick() {
        itemView.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(identifier: Int, view: View?) {
                RxBus.post(EventFilterRequest(this@SelectPictureViewHolder.position))
            }
        })
    }
}
