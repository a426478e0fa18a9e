/*
 * Shows topic info in a nested list. The first bind creates the adapter with mMaxLines, and later
 * binds push new data into that same adapter instead of replacing it.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.TopicInfoAdapter2

/**
 * 约局 信息，聊天页
 */
class TopicInfoViewHolder(itemView: View, private val mMaxLines: Int) : BaseViewHolder(itemView) {

    private val recyclerView: RecyclerView = findViewById(R.id.rv_topic_info)

    fun bind(isAlter: Boolean, item: ProfileListViewHolder.ProfileInfo?) {
        // The as? cast gives null before the first bind, and also when an adapter of another type
        // is set; either case installs a fresh adapter.
        val adapter = recyclerView.adapter as? TopicInfoAdapter2
        if (adapter != null) {
            adapter.updateItems(isAlter, item)
        } else {
            recyclerView.adapter = TopicInfoAdapter2(mMaxLines, isAlter, item)
        }
    }
}
