/*
 * Shows a topic's name, type label and date line, with an optional collect toggle. `selectable`,
 * fixed at construction, decides whether the toggle works. When it does, a tap posts
 * `CollectTopicEvent(mode)` on the bus instead of changing state here. Whoever handles the event
 * must call `setCollected` to update the toggle. Topics bind through `bindTopic`; `EventInfo`
 * objects bind through `bindTopicName`.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.EventInfo
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.setTopicType
import com.dorveria.handshake.feature.maskedball.model.event.CollectTopicEvent

class MaskedBallTopicNameViewHolder(itemView: View, private val selectable: Boolean = false, private val mode: Int = 0) : BaseViewHolder(itemView) {

    private val nameView: TextView = findViewById<TextView>(R.id.tv_name)
    private val dateView: TextView = findViewById<TextView>(R.id.tv_date)
    private val typeView: TextView = findViewById<TextView>(R.id.tv_topic_type)
    private val collectView: CheckedTextView = findViewById<CheckedTextView>(R.id.tv_collect_state)

    init {
        if (selectable) {
            collectView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View) {
                    RxBus.post(CollectTopicEvent(mode))
                }
            })
        } else {
            // Non-selectable holders hide the toggle and drop its listener; `bindTopic` with
            // `showCollect` true can still make it visible again, but without a listener.
            collectView.visibility = View.GONE
            collectView.setOnClickListener(null)
        }
    }

    fun bindTopic(info: TopicInfo?, collected: Boolean = false, showCollect: Boolean = false) {
        nameView.text = info?.name
        setTypeText(info?.type)
        // Null date or failed formatting leaves the date line empty; otherwise the prefix resource
        // is followed by the formatted date.
        val date = info?.date?.let { ChatDateFormatter.formatNotificationDate(it) }?.let {
            itemView.context.getString(R.string.text_masked_ball_time_prefix) + appendDurationSuffix(it, info?.duration)
        }
        dateView.text = date
        // Only `bindTopic` changes toggle visibility; `bindTopicName` leaves it as the init or
        // last bind set it.
        collectView.visibility = if (showCollect) View.VISIBLE else View.GONE
        setCollected(collected)
    }

    fun bindTopicName(event: EventInfo?, collected: Boolean) {
        nameView.text = event?.name
        setTypeText(event?.crowdType)
        dateView.text = event?.scheduleWeekStr
        setCollected(collected)
    }

    private fun setTypeText(type: String?) {
        typeView.setTopicType(type)
    }

    private fun appendDurationSuffix(date: String, duration: Int?): String {
        // A duration of at least 3600 adds the fixed suffix: 3600 gets it, 3599 or null does not.
        return if (duration != null && duration >= 3600) "$date 加长版" else date
    }

    fun setCollected(collected: Boolean) {
        // No effect on non-selectable holders, so callers may call it freely.
        if (selectable) {
            collectView.isChecked = collected
            collectView.text = if (collected) "已收藏" else "收藏"
        }
    }

    class TopicInfo(val name: String?, val type: String?, val date: String?, val duration: Int?)
}
