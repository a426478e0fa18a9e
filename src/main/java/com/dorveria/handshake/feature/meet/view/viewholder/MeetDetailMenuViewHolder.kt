/*
 * Shows one menu row with a title and an optional divider. Tapping the row posts a MenuClickEvent
 * through EventBusHelper, carrying the holder's menuType and the bound title, so listeners
 * elsewhere handle the choice.
 */
package com.dorveria.handshake.feature.meet.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.module.meet.helper.event.MeetMenuEvent as MenuClickEvent

class MeetDetailMenuViewHolder(view: View, private val menuType: Int) : BaseViewHolder(view) {

    private val titleView = findView(R.id.textView_title) as TextView?
    private val dividerView = findView<View>(R.id.view_divider)

    fun bind(title: String, hideDivider: Boolean) {
        titleView?.text = title
        dividerView?.visibility = if (hideDivider) View.GONE else View.VISIBLE
        // The listener is replaced on every bind, so a recycled row posts its current title.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(interval: Int, v: View?) {
                EventBusHelper.post(MenuClickEvent(menuType, title))
            }
        })
    }
}
