/*
 * Holds a title text that posts a PlaceholderEventM on RxBus when clicked; setTitle can change the
 * shown title at any time.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.PlaceholderEventM

class HomeMyMaskedBallEntranceViewHolder(
    itemView: View
) : BaseViewHolder(itemView) {
    private val titleText: TextView? = findView(R.id.titleText)

    /**
     * The listener is set once at creation because the posted event carries no per-item data; if
     * the titleText view is missing, no click is wired.
     */
    init {
        titleText?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewPosition: Int, v: View) {
                RxBus.post(PlaceholderEventM())
            }
        })
    }

    fun setTitle(title: String?) {
        titleText?.setText(title)
    }
}
