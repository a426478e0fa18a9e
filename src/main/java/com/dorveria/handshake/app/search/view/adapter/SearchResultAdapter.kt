/*
 * Turns the search page data into a flat list of typed rows and binds each row to its view holder.
 * buildItems takes a snapshot of the history and hot word lists into items, once at construction
 * and again on refreshItems. Later changes to searchData show only after refreshItems. View types
 * are the ItemType ordinals.
 */
package com.dorveria.handshake.app.search.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.HistoryKeyWordHeaderViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.HistoryKeyWordViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.HotWordSearchViewHolder
import com.dorveria.handshake.search.model.SearchPageData
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The search page's word list: the history header and history keywords when there is history,
 * then the recommended keywords. Every row posts its events with pageKey, the search page's key.
 */
class SearchResultAdapter(
    private val searchData: SearchPageData,
    private val pageKey: Int,
    private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>() {

    enum class ItemType { HISTORY_HEADER, HISTORY_KEY_WORD, HOT_WORD }

    /**
     * One row: its type, the keyword it shows (null for the header) and, for hot words, the word's
     * place in the hot word list.
     */
    private class Item(val type: ItemType, val word: String? = null, val index: Int = 0)

    private var items: List<Item> = emptyList()

    init {
        buildItems()
    }

    private fun buildItems() {
        val list = ArrayList<Item>()
        val history = searchData.getHistoryKeyWordList()
        // The header is added only when there is at least one history word. An empty or null
        // history shows hot words alone.
        if (!history.isNullOrEmpty()) {
            list.add(Item(ItemType.HISTORY_HEADER))
            history.forEach { list.add(Item(ItemType.HISTORY_KEY_WORD, it)) }
        }
        // Hot words keep their index from getHotWordList. For example, with two history words the
        // first hot word sits at position 3 but has index 0.
        searchData.getHotWordList()?.forEachIndexed { index, word -> list.add(Item(ItemType.HOT_WORD, word, index)) }
        items = list
    }

    fun refreshItems() {
        buildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The ordinal is used as the view type so onCreateViewHolder can map it back through
     * ItemType.values(). Both sides use the same enum, so they stay in step.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        when (ItemType.values()[viewType]) {
            ItemType.HISTORY_HEADER -> HistoryKeyWordHeaderViewHolder(LayoutUtils.inflate(R.layout.item_search_history_header, parent))
            ItemType.HISTORY_KEY_WORD -> HistoryKeyWordViewHolder(LayoutUtils.inflate(R.layout.item_search_history_keyword, parent), saAppViewScreenHelper)
            ItemType.HOT_WORD -> HotWordSearchViewHolder(LayoutUtils.inflate(R.layout.item_search_hot_word, parent))
        }

    /**
     * The header binds only the clear action. History rows get the page key and word. Hot words
     * also get the tracking params and their index.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is HistoryKeyWordHeaderViewHolder -> holder.bindClearAction(pageKey)
            is HistoryKeyWordViewHolder -> holder.bind(pageKey, item.word)
            is HotWordSearchViewHolder -> holder.bind(pageKey, item.word, saAppViewScreenHelper, item.index)
        }
    }
}
