/*
 * Builds one flat row list from a SearchDataHelper: an optional board row, the mentors, a "more
 * mentors" row, the topics and a "more topics" row. Each row records its type and, for mentor and
 * topic rows, its index within its own section. The type's ordinal serves as the view type, and
 * onCreateViewHolder maps it back to choose a holder. The rows are a snapshot, built at
 * construction and again by refreshItems.
 */
package com.dorveria.handshake.module.search.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.Mentor
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.MoreMentorViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.MoreTopicViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SearchCompanyServiceViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SearchMentorViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.SearchTopicViewHolder
import com.dorveria.handshake.module.search.controller.helper.SearchDataHelper
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The combined search result list: the board entry, the mentors found with a "more" row when the
 * total count exceeds them, then the topics the same way. The "more" rows post to sourceId, the
 * pager holding the result tabs.
 */
class SearchResultsAdapter(
    private val dataHelper: SearchDataHelper?,
    private val pageId: Int,
    private val sourceId: Int,
    private val saAppViewScreenHelper: SensorsEventParams,
    private val keyWord: String?,
    private val from: String?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * View types are these ordinals, so getItemViewType and onCreateViewHolder stay in step
     * whatever order the constants take.
     */
    enum class ItemType { BOARD, MENTOR, MORE_MENTOR, TOPIC, MORE_TOPIC }

    /**
     * index is the position inside the mentor or topic section, not the adapter position.
     */
    private class Item(val type: ItemType, val mentor: Mentor? = null, val index: Int = 0)

    private var items: List<Item> = emptyList()

    init {
        buildItems()
    }

    private fun buildItems() {
        val list = ArrayList<Item>()
        // A null helper yields no rows.
        dataHelper?.let { helper ->
            if (helper.getBoard() != null) list.add(Item(ItemType.BOARD))
            val mentors = helper.getMentors()?.filterNotNull() ?: emptyList()
            mentors.forEachIndexed { index, mentor -> list.add(Item(ItemType.MENTOR, mentor, index)) }
            // A "more" row appears only when some mentors are shown and the total count is larger.
            // For example, 3 shown with a count of 10 adds it, but a count of 3 does not.
            if (mentors.isNotEmpty() && helper.getMentorCount() > mentors.size) list.add(Item(ItemType.MORE_MENTOR))
            val topics = helper.getTopics()?.filterNotNull() ?: emptyList()
            topics.forEachIndexed { index, topic -> list.add(Item(ItemType.TOPIC, topic, index)) }
            // Topic indices restart at 0, so the topic section's ranks begin again at "1".
            if (topics.isNotEmpty() && helper.getTopicCount() > topics.size) list.add(Item(ItemType.MORE_TOPIC))
        }
        items = list
    }

    fun refreshItems() {
        buildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        when (ItemType.values()[viewType]) {
            ItemType.BOARD -> SearchCompanyServiceViewHolder(LayoutUtils.inflate(R.layout.item_search_company_service, parent))
            ItemType.MENTOR -> SearchMentorViewHolder(LayoutUtils.inflate(R.layout.item_search_mentor, parent), saAppViewScreenHelper)
            ItemType.MORE_MENTOR -> MoreMentorViewHolder(LayoutUtils.inflate(R.layout.item_search_more, parent), sourceId, saAppViewScreenHelper)
            ItemType.TOPIC -> SearchTopicViewHolder(LayoutUtils.inflate(R.layout.item_search_topic, parent), saAppViewScreenHelper)
            ItemType.MORE_TOPIC -> MoreTopicViewHolder(LayoutUtils.inflate(R.layout.item_search_more, parent), sourceId, saAppViewScreenHelper)
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        // The rank is section-based: the first topic after five mentors is still "1".
        val order = (item.index + 1).toString()
        // The "more" rows get no per-row binding here; what they need, sourceId, was passed at
        // construction.
        when (holder) {
            is SearchCompanyServiceViewHolder -> holder.bindService(dataHelper?.getBoard(), null, null)
            is SearchMentorViewHolder -> holder.updateView(item.mentor, item.index, from, order, null, null, keyWord)
            is SearchTopicViewHolder -> holder.updateView(item.mentor, item.index, null, order, null, from, keyWord)
        }
    }
}
