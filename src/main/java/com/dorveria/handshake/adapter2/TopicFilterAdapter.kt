/*
 * Lists the filter choices from the TopicFilter's topicFilters as one flat RecyclerView list.
 * First comes a header row and one tag per category label, then a header row and one tag per
 * duration. buildItems produces the ItemInfo rows that every adapter callback indexes by position,
 * so refresh must rebuild them after the filter data or the selection changes. Each tag holder
 * receives tagStyle when it is created, and when bound it gets its id, its name and the filter's
 * current selection for its kind.
 */
package com.dorveria.handshake.adapter2

import android.content.Context
import android.text.Spanned
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.topic.filter.TopicFilter
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.category.view.viewholder.SpannedTextViewHolder
import com.dorveria.handshake.feature.category.view.viewholder.TopicFilterTagViewHolder
import com.dorveria.handshake.model4.IdNameItem
import com.dorveria.handshake.model4.Named

/**
 * 话题过滤条件适配器
 */
class TopicFilterAdapter(
    private val dataHelper: TopicFilter,
    private val tagStyle: Int,
    context: Context?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Rows in display order, cleared and refilled in place by buildItems.
     */
    private val itemInfos = ArrayList<ItemInfo>()

    init {
        // The context is used only to build header text and is not stored, so refresh has to be
        // given it again.
        buildItems(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // fromOrdinal returns null for an unknown type, which lands in the else branch.
        return when (FilterViewType.fromOrdinal(viewType)) {
            FilterViewType.FILTER_GROUP -> {
                val view = LayoutInflaterUtils.inflate3(
                    R.layout.item_topic_filter_text,
                    parent
                )
                SpannedTextViewHolder(view)
            }
            FilterViewType.CATEGORY_TAG -> {
                val view = LayoutInflaterUtils.inflate3(
                    R.layout.item_topic_filter_tag,
                    parent
                )
                // Category and period tags share one layout; only the isCategory flag tells the
                // two holders apart.
                TopicFilterTagViewHolder(view, tagStyle, isCategory = true)
            }
            FilterViewType.PERIOD_TAG -> {
                val view = LayoutInflaterUtils.inflate3(
                    R.layout.item_topic_filter_tag,
                    parent
                )
                TopicFilterTagViewHolder(view, tagStyle, isCategory = false)
            }
            else -> {
                LayoutViewHolder(parent)
            }
        }

    }

    override fun getItemCount() = itemInfos.size


    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfos[position]
        // Dispatches on the stored row type; a holder that fails the safe cast is left unbound
        // instead of throwing.
        when (itemInfo.viewType) {
            FilterViewType.FILTER_GROUP -> {
                (viewHolder as? SpannedTextViewHolder)?.bindText(itemInfo.groupName)
            }
            // Category tags are bound with the selected category id, so each holder can compare
            // its own id against it.
            FilterViewType.CATEGORY_TAG -> {
                (viewHolder as? TopicFilterTagViewHolder)?.bind(itemInfo.category?.id, itemInfo.category?.name, dataHelper.getSelectedCategoryId())
            }
            // Period tags are bound with the selected period value rather than a category id.
            FilterViewType.PERIOD_TAG -> {
                (viewHolder as? TopicFilterTagViewHolder)?.bind(itemInfo.period?.id, itemInfo.period?.name, dataHelper.getSelectedPeriodValue())
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return itemInfos[position].viewType.ordinal
    }

    /**
     * Call after topicFilters or a selection changes; every row is rebuilt and rebound.
     */
    fun refresh(context: Context?) {
        buildItems(context)
        notifyDataSetChanged()
    }

    /**
     * If topicFilters is null, the list ends empty and the adapter shows zero rows. A group whose
     * list is null or empty gets no header row either.
     */
    private fun buildItems(context: Context?) {
        itemInfos.clear()
        val filters = dataHelper.topicFilters
        if (filters != null) {
            var groupName: Spanned? = null
            val labels = filters.labels
            if (!labels.isNullOrEmpty()) {
                // The category header comes from a string resource parsed as legacy-mode HTML;
                // with a null context, groupName stays null but the header row is still added.
                groupName =
                    context?.getString(R.string.filter_home_category_tag)
                        ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                itemInfos.add(ItemInfo(FilterViewType.FILTER_GROUP, groupName))
                filters.labels?.forEach {
                    itemInfos.add(ItemInfo(FilterViewType.CATEGORY_TAG, category = it))
                }
            }

            val durations = filters.durations
            if (!durations.isNullOrEmpty()) {
                // The period header goes through HtmlFormat.formatHtml with the c3 color as an
                // argument; a null context again leaves it null.
                groupName = context?.let {
                    HtmlFormat.formatHtml(
                        it, R.string.filter_home_period_tag,
                        HtmlFormat.toColorArg(R.color.c3)
                    )
                }
                itemInfos.add(ItemInfo(FilterViewType.FILTER_GROUP, groupName))
                filters.durations?.forEach {
                    itemInfos.add(ItemInfo(FilterViewType.PERIOD_TAG, period = it))
                }
            }
        }

    }

    enum class FilterViewType {
        FILTER_GROUP, CATEGORY_TAG, PERIOD_TAG;

        companion object {
            /**
             * Maps a view-type Int back to the enum and returns null outside 0..2: for example, 1
             * gives CATEGORY_TAG and 3 gives null.
             */
            fun fromOrdinal(ordinal: Int): FilterViewType? {
                var result: FilterViewType? = null
                if (ordinal in 0..(values().size - 1)) {
                    result = values()[ordinal]
                }
                return result
            }
        }
    }

    /**
     * Per-row data: a header fills only groupName, a category tag only category, and a period tag
     * only period.
     */
    private data class ItemInfo(
        val viewType: FilterViewType,
        val groupName: Spanned? = null, var category: Named? = null, val period: IdNameItem? = null
    )

}
