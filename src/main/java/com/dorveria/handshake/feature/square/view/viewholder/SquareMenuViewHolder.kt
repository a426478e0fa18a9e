/*
 * A square menu row that shows a text label and, when clicked, posts over RxBus which row was
 * tapped.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.publish.event.SquareMenuActionEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * 广场菜单 item 的viewHolder
 */
class SquareMenuViewHolder(
        itemView: View,
        private val contentId: Int
) : BaseViewHolder(itemView) {

    private val textView: TextView = findViewById(R.id.tv_text)

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // contentId is sent as the event filter. adapterPosition is read at click time, so
                // it follows the row's current position, not the position it had when bound.
                RxBus.post(SquareMenuActionEvent(
                        eventFilter = contentId,
                        index = adapterPosition))
            }
        })
    }

    fun setMenuText(text: String?) {
        textView.text = text
    }
}
