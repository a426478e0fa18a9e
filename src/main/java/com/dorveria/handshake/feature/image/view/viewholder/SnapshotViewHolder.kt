/*
 * Row holder for a recent-photos item that, when tapped, posts EventFilterValue carrying its
 * constructor position. Taps do nothing until bindItemClick has set the listener on the root view.
 */
package com.dorveria.handshake.feature.image.view.viewholder

import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.gallery.request.EventFilterValue

/**
 * 最近照片
 */
class SnapshotViewHolder(
    itemView: View,
    private val position: Int
) : BaseViewHolder(itemView) {

    fun bindItemClick() {
        itemView.setOnClickListener(
                object : GKOnClickListener() {
                    override fun onViewClicked(viewId: Int, v: View?) {
                        RxBus.post(EventFilterValue(position))
                    }
                }
        )
    }
}
