/*
 * Shows a row of topic actions as tags. The constructor copies the non-null entries of the source
 * list into its own list, and both the item count and each bind read that copy, so holder
 * positions index only the kept entries, and a null source gives zero items.
 */
package com.dorveria.handshake.feature.homepage.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.homepage.view.viewholder.TagViewHolder
import com.dorveria.handshake.model5.TopicAction

class TagAdapter(
    private val sourceItems: List<TopicAction?>?,

) : BaseRecyclerAdapter<TagViewHolder>() {

    private var items: ArrayList<TopicAction> = ArrayList()

    /**
     * This block runs after the items initializer only because it is declared below it; if it were
     * moved above, the initializer would run afterwards and reset items to an empty list.
     */
    init {
        filterNullItems()
    }

    private fun filterNullItems() {
        val filtered = ArrayList<TopicAction>()
        sourceItems?.forEach { item ->
            if (item != null) {
                filtered.add(item)
            }
        }
        items = filtered
    }

    override fun onBindViewHolder(viewHolder: TagViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        viewHolder.bind(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val convertView = LayoutUtils.inflate(R.layout.list_item_topic_detail_action, parent)
        return TagViewHolder(convertView)
    }
}
