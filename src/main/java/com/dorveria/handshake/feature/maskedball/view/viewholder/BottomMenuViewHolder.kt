/*
 * Binds one bottom-menu entry: it shows the title and selected state, hides the divider under the
 * last entry, tracks an analytics event, and on tap posts an ItemTitleEvent on RxBus.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.ItemTitleEvent

/**
 * pageId is fixed at construction and is sent with the title in ItemTitleEvent.
 */
class BottomMenuViewHolder(view: View, private val pageId: Int,
                           private val saAppViewScreenHelper: SensorsEventParams) : BaseViewHolder(view) {

    /**
     * These lookups are nullable; if the layout lacks either view, that view's binding is skipped.
     */
    private val titleTv: TextView? = findViewById(R.id.titleTextView)
    private val lineView: View? = findViewById(R.id.lineView)

    fun bind(menuTitle: String, bSelected: Boolean, bLastLine: Boolean) {
        titleTv?.text = menuTitle
        titleTv?.isSelected = bSelected
        lineView?.visibility = if (bLastLine) View.GONE else View.VISIBLE
        // Tracked on every bind, so a recycled holder reports its title again each time it is
        // rebound.
        SensorsTracker.trackEvent(itemView, saAppViewScreenHelper, HashMap<String, Any?>().apply {
            put("element_content", menuTitle)
        })
        // Replaced on each bind so a tap always posts the title bound last.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                RxBus.post(ItemTitleEvent(pageId, menuTitle))
            }
        })
    }
}
