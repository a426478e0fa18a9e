/*
 * Turns an OutlookTopicCard into ItemInfo rows for a RecyclerView, using the enum ordinal as the
 * view type. It follows the same build, create and bind path as the room adapter, with no room
 * branch and no title row. While collapsed, buildItems yields a single GUIDE row. After expand(),
 * it yields the topic name, the date, one row per matched name, an applied row when the count is
 * positive, a divider and the guide. refreshItems must run after any data change, because the list
 * stays empty until buildItems is first called.
 */
package com.dorveria.handshake.feature.outlook.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.outlook.view.model.OutlookTopicCard
import com.dorveria.handshake.feature.outlook.view.viewholder.AppliedListHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.GuideWebHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.NameHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.TextHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.TimeTextHolder
import com.dorveria.handshake.model5.TopicAction
import com.dorveria.handshake.tracking.SensorsEventParams

class OutlookSummaryAdapter(
    private val dataHelper: OutlookTopicCard,
    private val chatNewsJsInterfaceHelper: TopicGroupJsInterface,
    private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>(), Expandable {

    /**
     * Cleared and refilled only by buildItems, and indexed by position in the view type and bind
     * callbacks.
     */
    private val itemInfoList = mutableListOf<ItemInfo>()
    /**
     * Set to true only by expand(), and the private setter keeps outside code from resetting it.
     */
    var expanded = false
        private set

    /**
     * Yields one QUESTION row per matched name, stored in text, and an empty list when
     * matchedNames is null.
     */
    private fun buildQuestionItems(): List<ItemInfo> {
        val items = mutableListOf<ItemInfo>()
        dataHelper.matchedNames?.forEach { name ->
            items.add(ItemInfo(ItemType.QUESTION, text = name))
        }
        return items
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        // Each as? cast skips binding for a holder of the wrong class, and DIVIDER falls through
        // to else because it has nothing to bind.
        when (itemInfo.itemType) {
            ItemType.TOPIC_NAME -> {
                (holder as? NameHolder)?.bindName(itemInfo.text)
            }
            ItemType.QUESTION -> {
                (holder as? TextHolder)?.bindText(itemInfo.text)
            }
            ItemType.DATE -> {
                (holder as? TimeTextHolder)?.bindTime(itemInfo.date)
            }
            // Every GUIDE row loads dataHelper's topic id and passes true as the second argument,
            // where the room adapter passes only the id.
            ItemType.GUIDE -> {
                (holder as? GuideWebHolder)?.loadGuide(dataHelper.topic?.id, true)
            }
            ItemType.APPLIED_INFO -> {
                (holder as? AppliedListHolder)?.bindAppliedTopic(itemInfo.members, itemInfo.count)
            }

            else -> {
            }
        }
    }

    /**
     * Rebuilds the list, then tells the RecyclerView that every row may have changed.
     */
    fun refreshItems() {
        buildItems()
        notifyDataSetChanged()
    }

    fun buildItems() {
        // There is no empty-id check here, so a null topic still yields rows once expanded.
        itemInfoList.clear()
        // Collapsed: only the guide is shown until expand() is called.
        if (!expanded) {
            itemInfoList.add(ItemInfo(ItemType.GUIDE))
            return
        }
        // Example: with topic null and expanded set, the name and date rows hold null, the applied
        // row is skipped because the count falls back to 0, and the divider and guide follow.
        itemInfoList.add(ItemInfo(ItemType.TOPIC_NAME, text = dataHelper.topic?.name))
        itemInfoList.add(ItemInfo(ItemType.DATE, date = dataHelper.topic?.dateStarted))
        val questions = buildQuestionItems()
        if (questions.isNotEmpty()) {
            itemInfoList.addAll(questions)
        }
        val topic = dataHelper.topic
        // A null topic or null count becomes 0, and a value of 0 or below leaves out the applied
        // row.
        val appliedCount = topic?.realApplyCount ?: 0
        if (appliedCount > 0) {

            itemInfoList.add(
                ItemInfo(
                    ItemType.APPLIED_INFO,
                    count = appliedCount,
                    members = topic?.applyTags
                )
            )
        }
        itemInfoList.add(ItemInfo(ItemType.DIVIDER))
        // Example: two matched names and realApplyCount 5 give 7 rows: name, date, 2 questions,
        // applied, divider, guide.
        itemInfoList.add(ItemInfo(ItemType.GUIDE))
    }

    /**
     * Sets the flag, then rebuilds and redraws at once, and a repeat call yields the same list.
     */
    override fun expand() {
        expanded = true
        refreshItems()
    }

    override fun getItemCount(): Int {
        return itemInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemInfoList[position].itemType.ordinal
    }

    /**
     * TOPIC_NAME inflates item_outlook_name, which differs from the layout the room adapter uses
     * for its topic name.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = when (viewType) {
            ItemType.TOPIC_NAME.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_name, parent)
                NameHolder(itemView)
            }
            ItemType.DATE.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_date, parent)
                TimeTextHolder(itemView)
            }
            ItemType.QUESTION.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_question, parent)
                TextHolder(itemView)
            }
            ItemType.GUIDE.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_guide, parent)
                GuideWebHolder(itemView, chatNewsJsInterfaceHelper)
            }
            ItemType.APPLIED_INFO.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_applied, parent)
                AppliedListHolder(itemView, saAppViewScreenHelper)
            }
            ItemType.DIVIDER.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_divider, parent)
                LayoutViewHolder(itemView)
            }
            else -> LayoutViewHolder(parent)
        }
        return holder
    }

    /**
     * Each type fills only its own fields: text for names and questions, date for DATE, and count
     * and members for APPLIED_INFO.
     */
    private class ItemInfo(
        val itemType: ItemType,
        val date: String? = null,
        val text: String? = null,
        val count: Int? = null,
        val members: List<TopicAction>? = null
    )

    /**
     * Declaration order sets the view type numbers read by onCreateViewHolder.
     */
    internal enum class ItemType {
        TOPIC_NAME,
        DATE,
        QUESTION,
        APPLIED_INFO,
        DIVIDER,
        GUIDE
    }
}
