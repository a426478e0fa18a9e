package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * The "batch delete" row of the message list. A tap asks the list page hashId to open the chat
 * clearing page.
 */
class NoticeBatchDeleteViewHolder(itemView: View, private val hashId: Int) : BaseViewHolder(itemView) {

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                RxBus.post(MaskedBallCountHolder(hashId))
            }
        })
    }
}
