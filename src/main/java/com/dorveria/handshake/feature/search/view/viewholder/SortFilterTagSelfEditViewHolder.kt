/*
 * A sort-and-filter tag cell whose tag view posts a new SelfEditTagEvent on the event bus when
 * clicked. The listener is set once in init, carries no row data, and is the same for every
 * rebind.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.biz.search.filter.event.SelfEditTagEvent

class SortFilterTagSelfEditViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val tagView: TextView? = itemView.findViewById(R.id.textView_tag)

    init {
        tagView?.setOnClickListener(object : GKOnClickListener() {
            override fun handleClick(position: Int, view: View) {
                EventBus.post(SelfEditTagEvent())
            }
        })
    }

}
