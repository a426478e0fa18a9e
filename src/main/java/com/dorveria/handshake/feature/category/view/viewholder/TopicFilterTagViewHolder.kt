/*
 * Binds a selectable topic tag and, when a tag that is not already selected is tapped, posts a
 * selection event on RxBus. The event carries the constructor's filter code, the category flag and
 * the topic id from the latest bind. The selected look comes only from comparing ids at bind time,
 * so the holder keeps no selection state of its own.
 */
package com.dorveria.handshake.feature.category.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.app.category.event.FilterSelectStateChangedEvent as FilterSelectEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class TopicFilterTagViewHolder(itemView: View, eventFilter: Int, isCategory: Boolean) :
        BaseViewHolder(itemView) {

    // ------------------------ Views ------------------------

    private val nameView: TextView = findViewById(R.id.tv_name)

    // ------------------------ States ------------------------

    private var topicId: String? = null

    init {
        nameView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                // Only a tag that is not already selected posts a selection
                if (view?.isSelected != true) {
                    RxBus.post(FilterSelectEvent(eventFilter, isCategory, topicId))
                }
            }
        })
    }

    // ---------------------- Bind Data ----------------------

    fun bind(topicId: String?, name: String?, topicViewModelId: String?) {
        // Read by the click listener when tapped, so a recycled holder posts the topic it
        // currently shows.
        this.topicId = topicId
        nameView.text = name
        // Two null ids also count as a match.
        nameView.isSelected = topicId == topicViewModelId
    }
}
