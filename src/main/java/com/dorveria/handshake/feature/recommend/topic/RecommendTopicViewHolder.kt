/*
 * Binds one recommended topic into a list row. When the row's apply button is tapped, it posts a
 * TopicApplyEvent over RxBus carrying the row's constructor position and the bound topic.
 */
package com.dorveria.handshake.feature.recommend.topic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.Topic
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.visitor.VisitorViewUtils

class RecommendTopicViewHolder(itemView: View, private val position: Int) : BaseViewHolder(itemView) {
    private val adapter = TopicTagAdapter()

    private var topic: Topic? = null
    private val titleView = findView<TextView?>(R.id.title_text)
    private val tagList = findView<RecyclerView?>(R.id.tag_list)
    private val timeView = findView<TextView?>(R.id.time_text)
    private val countView = findView<TextView?>(R.id.count_text)
    private val applyButton = findView<TextView?>(R.id.apply_button)

    fun bind(item: Topic?) {
        topic = item

        // The title colour follows adapterPosition, the live list position, while the click event
        // uses the position passed to the constructor.
        titleView?.setTextColor(VisitorViewUtils.getVisitorColor(itemView.context, VisitorViewUtils.getColorIndex(adapterPosition)))
        titleView?.text = item?.title

        adapter.setTags(item?.tags)

        // A null topic shows 0 minutes; otherwise the value comes from
        // TopicTimes.minutesUntilStart, so a result of 15 renders as "15分钟之后 连麦".
        timeView?.text = "${item?.let { TopicTimes.minutesUntilStart(item) }
            ?: 0}分钟之后 连麦"
        countView?.text = "${item?.applicantCount ?: 0}人报名本场"
    }

    init {
        // The listener can use the views because property initializers and init run in declaration
        // order; a tap before bind posts nothing.
        applyButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(viewId: Int, view: View?) {
                topic?.let {
                    RxBus.post(TopicApplyEvent(position, it))
                }
            }
        })

        tagList?.adapter = adapter
    }
}
