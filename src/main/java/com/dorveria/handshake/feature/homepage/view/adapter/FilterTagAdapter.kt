/*
 * Keeps the homepage filter tags in a list that updateList replaces wholesale before redrawing
 * every row. Each row binds one item into a HomepageFilterTagItemViewHolder.
 */
package com.dorveria.handshake.feature.homepage.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.feature.homepage.view.viewholder.HomepageFilterTagItemViewHolder
import com.dorveria.handshake.model4.IdNameItem as FilterTagItem

/**
 * The filter tag chips of the homepage topic filter row; updateList replaces them all.
 */
class FilterTagAdapter : BaseRecyclerAdapter<HomepageFilterTagItemViewHolder>() {

    private var items: List<FilterTagItem> = emptyList()

    fun updateList(list: List<FilterTagItem>?) {
        // A null list clears the row of chips.
        items = list.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomepageFilterTagItemViewHolder {
        return HomepageFilterTagItemViewHolder(LayoutUtils.inflate(R.layout.item_homepage_filter_tag, parent))
    }

    override fun onBindViewHolder(viewHolder: HomepageFilterTagItemViewHolder, position: Int) {
        // The base adapter's per-row binding runs before the tag is shown.
        super.bindHolder(viewHolder, position)
        viewHolder.updateView(items[position])
    }
}
