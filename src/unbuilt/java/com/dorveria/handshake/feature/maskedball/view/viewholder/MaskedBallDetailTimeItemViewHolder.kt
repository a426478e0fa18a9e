/*
 * Binds one time slot in an activity detail list, showing the time text, an extended tag and a
 * crowd-type chip. Each is styled by the slot's checked state and by the selected flag fixed at
 * construction. Taps on unchecked slots post a TimeSlotClickEvent with the constructor position,
 * the time id, the slot index and the group id. Because position and selected come from the
 * constructor, updateView cannot change them.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.TopicTimeSlot as MaskedBallTimeSlot
import com.dorveria.handshake.feature.maskedball.model.event.TimeSlotClickEvent
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter as TimeFormatter
import com.dorveria.handshake.model4.Topic as TopicTimeId

/**
 * 爪子活动详情 -> 时间列表项
 */
class MaskedBallDetailTimeItemViewHolder(itemView: View, private val position: Int, private val selected: Boolean) : BaseViewHolder(itemView) {

    private val containerView  = findViewById<ConstraintLayout>(R.id.container)
    private val timeView  = findViewById<TextView>(R.id.time)
    private val extendedView  = findViewById<TextView>(R.id.extended)
    private val crowdTypeView  = findViewById<TextView>(R.id.crowd_type)

    public fun updateView(timeSlot: MaskedBallTimeSlot?) {
        // A null slot returns before anything is touched, so the previous content and listener
        // stay.
        timeSlot ?: return
        val topicTimeId = timeSlot.topicTimeId
        containerView?.background = ResourceUtils.getDrawable(itemView.context, getTimeBackground(timeSlot.isChecked, selected))
        // If parseTime returns null, the time text is set to null, which shows as empty.
        val time = TimeFormatter.parseTime(topicTimeId.time)
        timeView?.text = time?.displayText
        updateExtendedView(topicTimeId, timeSlot.isChecked)
        crowdTypeView?.apply {
            text = getCrowdTypeLabel(topicTimeId.crowdType)
            // "audible" and "open" use #ea9e16 when checked and #96650e otherwise; "private" and
            // any other crowd type use #ffffff.
            setTextColor(Color.parseColor(
                if (topicTimeId.crowdType == "audible" || topicTimeId.crowdType == "open") {
                    if (timeSlot.isChecked) "#ea9e16" else "#96650e"
                } else {
                    "#ffffff"
                }
            ))
            setBackgroundResource(getCrowdBackground(topicTimeId.crowdType, timeSlot.isChecked))
        }
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Checked slots post nothing on tap.
                if (!timeSlot.isChecked) {
                    EventBusHelper.post(TimeSlotClickEvent(position, topicTimeId.id, timeSlot.index, topicTimeId.groupId))
                }
            }

        })
    }

    private fun updateExtendedView(topicTimeId: TopicTimeId, isSelected: Boolean) {
        extendedView?.apply {
            // The "加长版" text and its color are set on every bind even while hidden; the color
            // follows the checked state, #96650e when checked and #999999 otherwise.
            visibility = if (topicTimeId.type == "extended") View.VISIBLE else View.GONE
            text = "加长版"
            setTextColor(Color.parseColor(if (isSelected) "#96650e" else "#999999"))
        }
    }

    /**
     * Checked wins over selected: checked gives the black shape, unchecked and selected gives the
     * gold shape, and neither gives the white shape.
     */
    private fun getTimeBackground(isUsed: Boolean, isSelected: Boolean): Int {
        return if (isUsed) R.drawable.bg_time_shape_black
        else if (isSelected) R.drawable.bg_time_shape_gold
        else R.drawable.bg_time_shape_white
    }

    /**
     * Unknown crowd types get an empty label.
     */
    private fun getCrowdTypeLabel(crowdType: String) = when (crowdType) {
        "audible" -> "可旁听"
        "private" -> "私密"
        "open" -> "公开局"
        else -> ""
    }

    /**
     * Same split as the text color: "audible" and "open" get bg_14_gold_fff6df when checked or
     * bg_14_yellow_fff4db otherwise, and every other type gets one of the two white backgrounds.
     */
    private fun getCrowdBackground(crowdType: String, isSelected: Boolean) = if (crowdType == "audible" || crowdType == "open") {
        if (isSelected) R.drawable.bg_14_gold_fff6df else R.drawable.bg_14_yellow_fff4db
    } else {
        if (isSelected) R.drawable.bg_14_white_2d2d2d else R.drawable.bg_14_white_cccccc
    }

}
