package com.dorveria.handshake.feature.recommend.topic

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.model4.Topic

/**
 * The recommended topics; instanceKey goes to every holder, which sends it in TopicApplyEvent so
 * only the owning fragment reacts. setTopics replaces the list and redraws.
 */
class RecommendTopicAdapter(private val instanceKey: Int) : BaseRecyclerAdapter<RecommendTopicViewHolder>() {

    private var topics: List<Topic> = emptyList()

    fun setTopics(topics: List<Topic>?) {
        this.topics = topics ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = topics.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendTopicViewHolder =
        RecommendTopicViewHolder(LayoutUtils.inflate(R.layout.item_recommend_topic, parent), instanceKey)

    override fun onBindViewHolder(viewHolder: RecommendTopicViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        viewHolder.bind(topics[position])
    }
}
