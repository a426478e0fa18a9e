/*
 * Hosts the inner list of topic labels and gives it a fresh TopicLabelAdapter for each list passed
 * in.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.homepage.view.adapter.TopicLabelAdapter
import com.dorveria.handshake.model5.TopicLabel

class TopicLabelListViewHolder(
    itemView: View
) : BaseViewHolder(itemView) {
    private val topicList: RecyclerView? = findView(R.id.topic_list)
    fun setTopics(list: List<TopicLabel>?) {
        // Nested scrolling is switched off on every call. A null list still gets an adapter, which
        // reports zero items.
        topicList?.isNestedScrollingEnabled = false
        val adapter = TopicLabelAdapter(list)
        topicList?.adapter = adapter
    }
}
