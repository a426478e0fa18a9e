/*
 * Turns the topic list held by the TopicFilter into RecyclerView rows, each either a topic card or
 * a topic template card. When nothing usable remains, it shows a single placeholder row instead.
 * buildItems flattens the list into ItemInfo entries, which getItemCount, getItemViewType and
 * onBindViewHolder all read by position, so refresh must rebuild them whenever the filter's data
 * changes. onCreateViewHolder maps each row's stored enum ordinal back to a layout and holder.
 * Binding passes each holder its row data, a cycling color, its 1-based position and the current
 * category and period names.
 */
package com.dorveria.handshake.adapter2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.topic.filter.TopicFilter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.category.view.viewholder.TopicTemplateViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomeSignUpMaskedBallItemViewHolder
import com.dorveria.handshake.model5.RecommendTopic
import com.dorveria.handshake.model5.TopicSummary
import kotlin.collections.getOrNull

class TopicAdapter(private val dataHelper: TopicFilter) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Background colors are cycled by position modulo 3: positions 0, 3 and 6 get f2, position 4
     * gets f3 and position 5 gets f4.
     */
    private val colorResIds = arrayOf(R.color.f2, R.color.f3, R.color.f4)

    /**
     * Flat row model whose index is the adapter position; it is cleared and refilled by
     * buildItems.
     */
    private val itemInfos = ArrayList<ItemInfo>()

    init {
        // Rows are built at construction so the first layout pass already has a count; later data
        // changes need refresh.
        buildItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The type is read back from itemInfos, so a holder is only bound with data of its own
        // kind; EMPTY rows match no branch and get nothing bound.
        when (getItemViewType(position)) {
            ViewType.TOPIC.ordinal -> {
                val viewHolder = holder as? HomeSignUpMaskedBallItemViewHolder
                // The rank passed is adapterPosition + 1, so the first row reports 1.
                viewHolder?.updateView(
                    itemInfos.getOrNull(position)?.topicGroup,
                    colorResIds[position % 3],
                    "topic_classification",
                    holder.adapterPosition + 1,
                    dataHelper.getCategoryName(),
                    dataHelper.getPeriodName()
                )
            }
            ViewType.TEMPLATE.ordinal -> {
                val viewHolder = holder as? TopicTemplateViewHolder
                viewHolder?.bind(
                    itemInfos.getOrNull(position)?.topicTemplate,
                    colorResIds[position % 3],
                    "topic_classification",
                    holder.adapterPosition + 1,
                    dataHelper.getCategoryName(),
                    dataHelper.getPeriodName()
                )
            }
        }

    }


    /**
     * Call after the filter's topic list changes; rows are rebuilt wholesale with no per-item
     * diff, so notifyDataSetChanged rebinds every row.
     */
    fun refresh() {
        buildItems()
        notifyDataSetChanged()
    }

    /**
     * Template entries whose template is null, and other entries whose topic is null, are dropped
     * rather than shown as blank rows.
     */
    fun buildItems() {
        itemInfos.clear()
        val items = dataHelper.topicList
        if (!items.isNullOrEmpty()) {
            dataHelper.topicList?.forEach { item ->
                if (item.isTopicTemplateItem) {
                    item.topicTemplate?.let { template ->
                        itemInfos.add(ItemInfo(ViewType.TEMPLATE, topicTemplate = template))
                    }
                } else {
                    item.topic?.let { topic ->
                        itemInfos.add(ItemInfo(ViewType.TOPIC, topicGroup = topic))
                    }
                }
            }
        }
        // Guarantees at least one row, so an empty or null list shows the empty layout rather than
        // nothing.
        if (itemInfos.isEmpty()) {
            itemInfos.add(ItemInfo(ViewType.EMPTY))
        }
    }

    override fun getItemCount(): Int {
        return itemInfos.size
    }

    /**
     * The enum ordinal serves as the view type that onCreateViewHolder maps back; a position
     * outside itemInfos throws.
     */
    override fun getItemViewType(position: Int) = itemInfos[position].viewType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ViewType.TOPIC.ordinal -> {
                val view = LayoutInflaterUtils.inflate3(
                    R.layout.item_home_sign_up_masked_ball,
                    parent
                )
                HomeSignUpMaskedBallItemViewHolder(view)
            }
            ViewType.TEMPLATE.ordinal -> {
                val view = LayoutInflaterUtils.inflate3(
                    R.layout.item_topic_template, parent
                )
                TopicTemplateViewHolder(view)
            }
            ViewType.EMPTY.ordinal -> {
                val view = LayoutInflaterUtils.inflate3(
                    R.layout.item_topic_empty, parent
                )
                LayoutViewHolder(view)
            }
            else -> {
                // An Int subject needs an else branch for the when to be used as an expression.
                LayoutViewHolder(parent)
            }
        }
    }

    private enum class ViewType {
        TOPIC, TEMPLATE, EMPTY
    }

    /**
     * One row; only the field that matches viewType is set, and EMPTY rows carry neither.
     */
    private data class ItemInfo(
        val viewType: ViewType, val topicGroup: RecommendTopic? = null,
        val topicTemplate: TopicSummary? = null
    )

}
