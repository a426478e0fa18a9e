/*
 * Shows the empty-room state. Its back button posts a BackActionEvent carrying the eventFilter
 * from construction. The listener is attached once, in init, so the same filter value is posted on
 * every tap.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.event.BackActionEvent

internal class VisitorAccessibleRoomEmptyViewHolder(itemView: View, eventFilter: Int) :
    BaseViewHolder(itemView) {

    init {
        findViewById<TextView>(R.id.backActionButtonView).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                RxBus.post(BackActionEvent(eventFilter))
            }
        })
    }
}
