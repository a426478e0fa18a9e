/*
 * Shows a row of topic filter tags together with two text links. The adapter is created and
 * attached once in init, and updateView only swaps its list and resets the click listeners. Both
 * links open the topic category screen with no preselected topic.
 */
package com.dorveria.handshake.feature.homepage.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model4.IdNameItem as FilterTagItem
import com.dorveria.handshake.feature.category.view.fragment.TopicCategoryFragment as FilterTopicListFragment
import com.dorveria.handshake.feature.homepage.view.adapter.FilterTagAdapter
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper

class HomePageTopicFiltersViewHolder(
    itemView: View,
    saAppViewScreenHelper: ScreenViewHelper
) : BaseViewHolder(itemView) {
    /**
     * One adapter lives for the holder's lifetime; updateView only passes it new lists.
     */
    private val filterAdapter = FilterTagAdapter()
    private val filterList: RecyclerView = itemView.findViewById(R.id.recycler_view_filter_list)
    private val filtersText: TextView = itemView.findViewById(R.id.text_view_filters)
    private val allFiltersText: TextView = itemView.findViewById(R.id.text_view_filters_all)

    init {
        filterList.apply {
            adapter = filterAdapter
            // The list's own size does not depend on its contents, so content changes skip
            // re-measuring it.
            setHasFixedSize(true)
        }
    }

    /**
     * A null filters list is passed straight to the adapter.
     */
    fun updateView(filters: List<FilterTagItem>?) {
        filterAdapter.updateList(filters)
        filtersText.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                FilterTopicListFragment.newInstance().show()
            }
        })
        // Both the filters label and the "all" label open the same screen, giving two tap targets
        // for one action.
        allFiltersText.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                FilterTopicListFragment.newInstance().show()
            }
        })
    }
}
