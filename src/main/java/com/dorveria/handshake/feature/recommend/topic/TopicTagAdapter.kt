/*
 * Holds a list of tag strings and binds each one to the text view of one inflated chip row.
 */
package com.dorveria.handshake.feature.recommend.topic

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * The tag chips of a recommended topic; setTags replaces them and redraws.
 */
class TopicTagAdapter : BaseRecyclerAdapter<TopicTagAdapter.TagViewHolder>() {

    private var tags: List<String> = emptyList()

    fun setTags(tags: List<String>?) {
        // A null list gives an empty one, and null entries a Java caller may pass are dropped, so
        // binding never sets a null text.
        this.tags = tags?.filterNotNull() ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder =
        TagViewHolder(LayoutUtils.inflate(R.layout.item_recommend_topic_tag, parent))

    override fun onBindViewHolder(viewHolder: TagViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        viewHolder.tagView?.text = tags[position]
    }

    class TagViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Null when the layout has no such view; onBindViewHolder then skips setting the text.
         */
        val tagView: TextView? = itemView.findViewById(R.id.text_view_tag)
    }
}
