/*
 * Builds the rows of the search page from SearchPageData: a history block, an optional divider and
 * a hot-word block, or else a flat list of recommended words. A private list of sealed ListItem
 * rows holds the current content. Each row's ItemType ordinal serves as the RecyclerView view
 * type, which onCreateViewHolder and onBindViewHolder turn back into an ItemType to pick and fill
 * the matching holder. The list starts empty, so refresh or updateRecommendWords must run before
 * any rows show.
 */
package com.dorveria.handshake.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.ColorViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedballsearch.view.viewholder.MaskedBallHotWordListViewHolder
import com.dorveria.handshake.feature.maskedballsearch.view.viewholder.MaskedBallHistoryKeyWordListViewHolder
import com.dorveria.handshake.feature.maskedballsearch.view.viewholder.MaskedBallRecommendWordViewHolder
import com.dorveria.handshake.model4.Word
import com.dorveria.handshake.search.adapter.SearchResultAdapter.ItemType.*
import com.dorveria.handshake.search.model.SearchPageData
import com.dorveria.handshake.tracking.SensorsEventParams

class SearchResultAdapter (
        private val searchData: SearchPageData?,
        private val pageId: Int,
        private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>() {

    enum class ItemType(
    ) {
        HISTORY_KEY_WORD_LIST,
        DIVIDER,
        HOT_WORD_LIST,
        RECOMMEND_WORD;

        companion object factory {
            /**
             * Maps a view type back to its constant, returning null for anything outside 0 until
             * the number of constants, e.g. -1 or 4 with four constants.
             */
            fun fromOrdinal(value: Int): ItemType? {
                val values = ItemType.values()
                val capacity = values.size
                return if ((value < 0) || (capacity <= value)) {
                    null
                } else {
                    values[value]
                }
            }
        }
    }

    /**
     * Replaced as a whole, never changed in place, by rebuildItems and updateRecommendWords.
     */
    private var items: List<ListItem> = listOf()

    /**
     * Orders the default rows as history, then hot words; a null searchData yields no rows.
     */
    private fun rebuildItems() {
        val list = arrayListOf<ListItem>()

        val historyKeyWords = searchData?.getHistoryKeyWordList()

        if (historyKeyWords != null && historyKeyWords.isNotEmpty()) {
            list.add(ListItem.HistoryKeyWordListItem(historyKeyWords))
        }

        val hotWords = searchData?.getHotWordList()

        if (hotWords != null && hotWords.isNotEmpty()) {
            // The divider is added only when both blocks are present: history of 3 words and hot
            // words of 2 give three rows, while history alone gives one.
            if (historyKeyWords != null && historyKeyWords.isNotEmpty()) {
                list.add(ListItem.DividerItem)
            }
            list.add(ListItem.HotWordListItem(hotWords))
        }
        items = list
    }

    /**
     * Null entries and words that are null or empty are skipped; if none remain, the default
     * history and hot-word rows come back in place of the recommendations.
     */
    fun updateRecommendWords(recommendWords: List<Word?>?) {
        val listItems = arrayListOf<ListItem>()
        recommendWords?.forEach {
            val content = it?.getWord()
            if (!content.isNullOrEmpty()) {
                listItems.add(ListItem.RecommendWordItem(content))
            }
        }

        if (listItems.isNotEmpty()) {
            items = listItems
        } else {
            rebuildItems()
        }

        // The row set can change entirely, so the whole list is redrawn rather than notifying
        // single items.
        notifyDataSetChanged()
    }

    fun refresh() {
        rebuildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returns the ItemType ordinal, so reordering the enum changes the ints but keeps both
        // ends matching, since fromOrdinal uses the same order.
        return getItem(position).getItemViewType()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemType = ItemType.factory.fromOrdinal(viewType)

        // An unknown view type falls back to a plain LayoutViewHolder around parent.
        return itemType?.let {
            when (it) {
                HISTORY_KEY_WORD_LIST -> MaskedBallHistoryKeyWordListViewHolder(
                        LayoutInflaterUtils.inflate(R.layout.item_masked_ball_search_history, parent),
                        pageId,
                        saAppViewScreenHelper
                )
                DIVIDER -> ColorViewHolder(LayoutInflaterUtils.inflate(R.layout.item_masked_ball_search_divider, parent))
                HOT_WORD_LIST -> MaskedBallHotWordListViewHolder(
                        LayoutInflaterUtils.inflate(R.layout.item_masked_ball_search_hot_word_list, parent),
                        pageId,
                        saAppViewScreenHelper
                )
                RECOMMEND_WORD -> MaskedBallRecommendWordViewHolder(
                        LayoutInflaterUtils.inflate(R.layout.item_masked_ball_search_recommend_word, parent),
                        pageId,
                        saAppViewScreenHelper
                )
            }
        } ?: LayoutViewHolder(parent)

    }

    private sealed class ListItem(val type: ItemType) {

        object DividerItem : ListItem(DIVIDER)

        class HistoryKeyWordListItem(
                val historyWords: List<String>?
        ) : ListItem(HISTORY_KEY_WORD_LIST)

        class HotWordListItem(
                val hotWords: List<String>?
        ) : ListItem(HOT_WORD_LIST)

        class RecommendWordItem(
                val recommendWord: String?
        ) : ListItem(RECOMMEND_WORD)

        fun getItemViewType(): Int {
            return type.ordinal
        }

    }

    private fun getItem(position: Int): ListItem {
        return items[position]
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemType = ItemType.factory.fromOrdinal(viewHolder.itemViewType)
        val item = getItem(position)

        // DIVIDER and unknown types bind nothing; the as? casts mean a mismatched holder skips
        // binding and a mismatched item passes null.
        when (itemType) {
            HISTORY_KEY_WORD_LIST -> (viewHolder as? MaskedBallHistoryKeyWordListViewHolder)?.bindKeywords((item as? ListItem.HistoryKeyWordListItem)?.historyWords)
            HOT_WORD_LIST -> (viewHolder as? MaskedBallHotWordListViewHolder)?.bindWords((item as? ListItem.HotWordListItem)?.hotWords)
            RECOMMEND_WORD -> (viewHolder as? MaskedBallRecommendWordViewHolder)?.bind((item as? ListItem.RecommendWordItem)?.recommendWord)
            else -> {
            }
        }

    }

}
