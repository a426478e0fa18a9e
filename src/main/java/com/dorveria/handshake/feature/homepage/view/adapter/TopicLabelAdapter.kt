/*
 * Feeds a possibly null list of topic labels to label holders, one holder per entry, each inflated
 * from the home topic label layout.
 */
package com.dorveria.handshake.feature.homepage.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.homepage.view.viewholder.HomePageTopicLabelItemViewHolder
import com.dorveria.handshake.model5.TopicLabel

class TopicLabelAdapter(
    private val topics: List<TopicLabel>?
) : RecyclerView.Adapter<HomePageTopicLabelItemViewHolder>() {

    override fun onBindViewHolder(holder: HomePageTopicLabelItemViewHolder, position: Int) {
        holder.bind(topics?.get(position))
    }

    /**
     * A null list counts as zero items, so onBindViewHolder is never asked for a position and the
     * safe call there never reaches get.
     */
    override fun getItemCount(): Int {
        return topics?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomePageTopicLabelItemViewHolder {
        val convertView = LayoutUtils.inflate(R.layout.list_item_topic_label_home, parent)
        return HomePageTopicLabelItemViewHolder(convertView)
    }
}
