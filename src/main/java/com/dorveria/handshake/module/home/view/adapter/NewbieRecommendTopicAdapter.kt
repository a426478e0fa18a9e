/*
 * RecyclerView adapter for newbie recommended topics. Each row is inflated from a fixed layout,
 * and one display mode is passed to every holder. Items come from the ListModel through
 * BaseDataAdapter, which also receives the tracking parameters.
 */
package com.dorveria.handshake.module.home.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.main.view.viewholder.NewbieRecommendTopicViewHolder
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.model5.RecommendTopic

class NewbieRecommendTopicAdapter(
        model: ListModel<RecommendTopic>?,
        private val displayMode: Int,
        saAppViewScreenHelper: SensorsEventParams)
    : BaseDataAdapter<RecommendTopic, NewbieRecommendTopicViewHolder>(model, saAppViewScreenHelper) {
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewbieRecommendTopicViewHolder {
        val view = LayoutInflaterUtils.inflate(
                R.layout.newbie_recommend_topic_item_layout, parent)
        // Every holder gets the same displayMode, fixed when the adapter is built.
        return NewbieRecommendTopicViewHolder(view, displayMode)
    }

    override fun onBindViewHolder(holder: NewbieRecommendTopicViewHolder, position: Int) {
        // getItem returns a wrapper, and its value is the topic handed to the holder.
        val item = getItem(position).value
        // The holder shows the topic's icon url.
        holder.bind(item)
    }
}
