/*
 * Shows one time slot in a masked-ball time picker. A tap on an unselected slot posts a
 * `TimeChangedEvent` on the bus carrying the holder's view type. `indicatorMode`, fixed at
 * construction, picks which date setter the time view uses.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.TopicTimeSlot
import com.dorveria.handshake.feature.maskedball.model.event.TimeChangedEvent
import com.dorveria.handshake.feature.maskedball.view.customview.MaskedBallTimeView

class MbTimeViewHolder(itemView: View, private val viewType: Int, private val indicatorMode: Boolean) : BaseViewHolder(itemView) {

    private val timeView: MaskedBallTimeView? = findViewById<MaskedBallTimeView>(R.id.time_view)

    fun bindTime(timeInfo: TopicTimeSlot?) {
        timeView?.let { view ->
            if (indicatorMode) {
                view.setIndicatorDate(timeInfo)
            } else {
                view.setDate(timeInfo)
            }
            val topicTimeId = timeInfo?.topicTimeId
            // A tap listener exists only when the slot is present, not already selected and has a
            // `topicTimeId`. Every other case clears the listener so a recycled view cannot fire a
            // stale event.
            if (timeInfo == null || timeInfo.isSelected) {
                view.setOnClickListener(null)
            } else if (topicTimeId == null) {
                view.setOnClickListener(null)
            } else {
                view.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(id: Int, view: View) {
                        // Sends the view type, the slot's id, index and tips, all captured at bind
                        // time.
                        RxBus.post(TimeChangedEvent(viewType, topicTimeId.id, timeInfo.index, topicTimeId.tips))
                    }
                })
            }
        }
    }
}
