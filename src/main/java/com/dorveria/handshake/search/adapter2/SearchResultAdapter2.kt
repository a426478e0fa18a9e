/*
 * Turns the search results and parlor matches for a keyword into the rows of a RecyclerView.
 * buildItems flattens both lists into itemInfoList, with one SearchItemInfo per row. Each row's
 * SearchViewType ordinal is the view type that onCreateViewHolder maps to a layout and holder, and
 * that onBindViewHolder uses to pick the bind call. When loading is done and both lists are empty,
 * the rows become a not-found row plus an optional hot-word row. setTopics and setLoaded only
 * store values, and the rows change only once refresh rebuilds them and notifies the whole list.
 */
package com.dorveria.handshake.search.adapter2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedballsearch.view.viewholder.MaskedBallHotWordListViewHolder
import com.dorveria.handshake.feature.search.view.viewholder.NoResultVH
import com.dorveria.handshake.feature.search.view.viewholder.SRParlorEntryVh
import com.dorveria.handshake.feature.search.view.viewholder.SRParlorVH
import com.dorveria.handshake.feature.search.view.viewholder.SRTalkingTopicVH
import com.dorveria.handshake.feature.search.view.viewholder.SRTemplateVH
import com.dorveria.handshake.feature.search.view.viewholder.SRTopicVH
import com.dorveria.handshake.feature.search.view.viewholder.SearchResultVH
import com.dorveria.handshake.model4.Parlor
import com.dorveria.handshake.model4.SearchResult
import com.dorveria.handshake.model4.TopicSummary2
import com.dorveria.handshake.model4.TopicTemplate
import com.dorveria.handshake.tracking.SensorsEventParams

class SearchResultAdapter2(
    searchResults: List<SearchResult>?,
    searchParlors: List<SearchResult>? = null,
    private val keyword: String?,
    private val hotWords: List<String>?,
    private val pageId: Int = 0,
    private val hotWordPageId: Int = 0,
    private val saAppViewScreenHelper: SensorsEventParams,
    private var loaded: Boolean = true,
    private val searchSource: String? = null
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * The ordinals double as the RecyclerView view type ints in getItemViewType and
     * onCreateViewHolder, so both sides stay in step even if entries are reordered.
     */
    enum class SearchViewType {
        TOPIC,
        TALKING_TOPIC,
        TEMPLATE,
        PARLOR,
        PARLOR_ENTRY,
        KW_NOT_FOUND,
        HOT_WORD
    }

    /**
     * Describes one row: only the field that matches viewType is filled, and the rest stay null.
     */
    private class SearchItemInfo(
        val viewType: SearchViewType,
        val topic: TopicSummary2? = null,
        val template: TopicTemplate? = null,
        val parlor: Parlor? = null,
        val items: List<SearchResult>? = null,
        val keyword: String? = null,
        val hotWords: List<String>? = null
    )

    // position of the first search result item, -1 when there is none
    private var topicStartIndex = -1
    /**
     * Rebuilt from scratch by buildItems, and each index is an adapter position.
     */
    private val itemInfoList = mutableListOf<SearchItemInfo>()
    private var searchResults: List<SearchResult>? = searchResults
    /**
     * Only the constructor sets this, since no setter replaces it the way setTopics replaces
     * searchResults.
     */
    private var searchParlors: List<SearchResult>? = searchParlors

    private fun buildItems() {
        itemInfoList.clear()
        topicStartIndex = -1
        // The not-found case applies only after loading, so while loaded is false and both lists
        // are empty, no rows are added at all.
        if (isKeywordNotFound()) {
            itemInfoList += SearchItemInfo(
                viewType = SearchViewType.KW_NOT_FOUND,
                keyword = keyword
            )
            if (!hotWords.isNullOrEmpty()) {
                itemInfoList += SearchItemInfo(
                    viewType = SearchViewType.HOT_WORD,
                    hotWords = hotWords
                )
            }
        } else {
            // All parlor matches collapse into a single entry row placed ahead of the results.
            if (searchParlors.isNullOrEmpty().not()) {
                itemInfoList += SearchItemInfo(
                    viewType = SearchViewType.PARLOR_ENTRY,
                    items = searchParlors
                )
            }
            // For example, with parlors present the entry row takes position 0, so topicStartIndex
            // becomes 1; with no parlors it is 0, and with no results it stays -1.
            if (searchResults.isNullOrEmpty().not()) topicStartIndex = itemInfoList.size
            searchResults?.forEach {
                // A searchType that matches none of these strings adds no row.
                when (it.searchType) {
                    "signing_topic" -> {
                        // signing_topic rows carry topicGroup in the template field, which
                        // onBindViewHolder hands to SRTopicVH.
                        itemInfoList += SearchItemInfo(
                            viewType = SearchViewType.TOPIC,
                            template = it.topicGroup
                        )
                    }
                    "parlor" -> {
                        itemInfoList += SearchItemInfo(
                            viewType = SearchViewType.PARLOR,
                            parlor = it.parlor
                        )
                    }
                    "talking_topic" -> {
                        itemInfoList += SearchItemInfo(
                            viewType = SearchViewType.TALKING_TOPIC,
                            topic = it.topic
                        )
                    }
                    "template_topic" -> {
                        itemInfoList += SearchItemInfo(
                            viewType = SearchViewType.TEMPLATE,
                            topic = it.topic
                        )
                    }
                }
            }
        }
    }

    /**
     * Rows exist right after construction, built from the constructor lists and the loaded flag.
     */
    init {
        buildItems()
    }

    /**
     * Stores the list only; call refresh afterwards to rebuild the rows and redraw.
     */
    fun setTopics(searchResults: List<SearchResult>?) {
        this.searchResults = searchResults
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    fun getTopicStartIndex() = topicStartIndex

    fun isKeywordNotFound() = loaded &&
        searchParlors.isNullOrEmpty() &&
        searchResults.isNullOrEmpty()

    /**
     * Needed after setTopics or setLoaded, because buildItems recomputes the rows and
     * topicStartIndex, and notifyDataSetChanged then redraws every row.
     */
    fun refresh() {
        buildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemInfoList.size

    override fun getItemViewType(position: Int): Int =
        itemInfoList[position].viewType.ordinal

    /**
     * Each view type inflates its own layout, and an int outside the enum falls back to a plain
     * LayoutViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        when (viewType) {
            SearchViewType.TOPIC.ordinal -> SRTopicVH(
                LayoutInflaterUtils.inflate3(
                    R.layout.item_search_result_topic,
                    parent
                )
            )
            SearchViewType.PARLOR.ordinal -> SRParlorVH(
                LayoutInflaterUtils.inflate3(
                    R.layout.item_search_result_parlor,
                    parent
                )
            )
            SearchViewType.TALKING_TOPIC.ordinal -> SRTalkingTopicVH(
                LayoutInflaterUtils.inflate3(
                    R.layout.item_search_result_talking_topic,
                    parent
                ),
                pageId
            )
            SearchViewType.TEMPLATE.ordinal -> SRTemplateVH(
                LayoutInflaterUtils.inflate3(
                    R.layout.item_search_result_template,
                    parent
                )
            )
            SearchViewType.PARLOR_ENTRY.ordinal -> SRParlorEntryVh(
                LayoutInflaterUtils.inflate3(
                    R.layout.item_search_result_parlor_entry,
                    parent
                ),
                pageId
            )
            SearchViewType.KW_NOT_FOUND.ordinal -> NoResultVH(
                LayoutInflaterUtils.inflate3(
                    R.layout.item_search_no_result,
                    parent
                )
            )
            SearchViewType.HOT_WORD.ordinal -> MaskedBallHotWordListViewHolder(
                LayoutInflaterUtils.inflate3(
                    R.layout.item_masked_ball_hot_word_list,
                    parent
                ).apply {
                    // Only the hot-word row gets this background, while the other layouts are used
                    // as inflated.
                    setBackgroundResource(R.color.search_list_background)
                },
                hotWordPageId,
                saAppViewScreenHelper
            )
            else -> LayoutViewHolder(parent)
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        (holder as? SearchResultVH)?.also {
            // Every SearchResultVH gets the keyword, the source and a one-based count taken from
            // the adapter position, so a parlor entry row shifts the results: the first result
            // after it gets count 2.
            it.keyword = keyword
            it.source = searchSource
            it.count = position + 1
        }
        // Each as? cast yields null for a holder of another class, so that holder is skipped
        // instead of throwing.
        when (itemInfo.viewType) {
            SearchViewType.TOPIC -> {
                (holder as? SRTopicVH)?.bind(itemInfo.template)
            }
            SearchViewType.PARLOR -> {
                (holder as? SRParlorVH)?.bind(itemInfo.parlor)
            }
            SearchViewType.TEMPLATE -> {
                (holder as? SRTemplateVH)?.bind(itemInfo.topic)
            }
            SearchViewType.TALKING_TOPIC -> {
                (holder as? SRTalkingTopicVH)?.bind(itemInfo.topic)
            }
            SearchViewType.KW_NOT_FOUND -> {
                (holder as? NoResultVH)?.bindKeyword(itemInfo.keyword)
            }
            SearchViewType.PARLOR_ENTRY -> {
                (holder as? SRParlorEntryVh)?.bindAvatars(itemInfo.items)
            }
            SearchViewType.HOT_WORD -> {
                (holder as? MaskedBallHotWordListViewHolder)?.bindWords(itemInfo.hotWords)
            }
        }
    }
}
