package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.board.model.Sequence
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class BlindDateAudienceCountViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val countView: TextView = itemView.findViewById(R.id.tv_audience_count)

    fun updateView(pageId: Int) {
        countView.visibility = View.VISIBLE
        // The listener is replaced on every update, so a click posts the pageId from the latest
        // call rather than an earlier one.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                RxBus.post(Sequence(pageId))
            }
        })
    }
}
