/*
 * Turns an OutlookDetail into a flat list of RoomItemInfo rows and serves them to a RecyclerView,
 * with each row's enum ordinal used as its view type. buildItems picks one of three layouts: the
 * room layout when testRecommendCanListen is non-null, a lone title row when the topic id is null
 * or empty, and otherwise a single guide row while collapsed or the full topic list once expand()
 * sets expanded. onCreateViewHolder maps the ordinal to a layout and holder class, and
 * onBindViewHolder reads the same row by position and passes its fields to that holder. The list
 * is rebuilt only in buildItems, so refreshItems must run after dataHelper or expanded changes;
 * until then the adapter reports zero items.
 */
package com.dorveria.handshake.feature.outlook.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.outlook.view.model.OutlookDetail
import com.dorveria.handshake.feature.outlook.view.viewholder.AppliedListHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.CountHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.GuideWebHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.NameHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.TextHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.TimeTextHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.TitleIconHolder
import com.dorveria.handshake.model5.PartInfo
import com.dorveria.handshake.model5.TopicAction
import com.dorveria.handshake.tracking.SensorsEventParams

class OutlookRoomAdapter(
    private val dataHelper: OutlookDetail,
    private val chatNewsJsInterfaceHelper: TopicGroupJsInterface,
    private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>(), Expandable {

    /**
     * Cleared and refilled by buildItems; getItemCount, getItemViewType and onBindViewHolder all
     * index into it, so it must not change between a rebuild and the notify call.
     */
    private val itemInfoList = mutableListOf<RoomItemInfo>()
    /**
     * Only expand() sets this, and the private setter keeps outside code from setting it back to
     * false.
     */
    var expanded = false
        private set

    /**
     * Appends, in order, the title, the room topic name, one row per matched name, the hint, the
     * applied row only when the count is positive, and a first-guide row. It does not clear the
     * list, so buildItems clears it first. Example: two matched names and a count of 0 give 6
     * rows: title, name, 2 questions, hint, room guide.
     */
    private fun buildRoomItems() {
        itemInfoList.add(
            RoomItemInfo(RoomItemType.TEST_TITLE, testInfo = dataHelper.testTitle)
        )
        // The topic is read from room here, while the expanded branch of buildItems reads
        // dataHelper.topic.
        val topic = dataHelper.room?.topic

        itemInfoList.add(
            RoomItemInfo(RoomItemType.TOPIC_NAME, topicName = topic?.name)
        )
        val questions = buildQuestionItems()
        if (questions.isNotEmpty()) {
            itemInfoList.addAll(questions)
        }
        itemInfoList.add(
            RoomItemInfo(RoomItemType.ROOM_HINT)
        )
        // A null topic or null count becomes 0, and a count of 0 or below skips the applied row.
        val roomTalkingCount = topic?.inAllRoomTalkingCount ?: 0
        if (roomTalkingCount > 0) {
            // Copies of the topic's tags are handed to the holder.
            val appliedTags = topic?.applyTags?.map {
                // Each tag becomes a new TopicAction that carries only action, value, icon and
                // iconDark. When applyTags is null, appliedTags is null and the row is still added
                // with null members.
                TopicAction().apply {
                    this.action = it.action
                    this.value = it.value
                    this.icon = it.icon
                    this.iconDark = it.iconDark
                }
            }
            itemInfoList.add(
                RoomItemInfo(RoomItemType.ROOM_APPLIED_INFO, count = roomTalkingCount, members = appliedTags)
            )
        }
        // guideCount is fixed at 1 for every room layout.
        itemInfoList.add(
            RoomItemInfo(RoomItemType.ROOM_GUIDE, guideCount = 1)
        )
    }

    /**
     * Yields one QUESTION row per matched name in list order, with duplicates kept, and an empty
     * list when matchedNames is null.
     */
    private fun buildQuestionItems(): List<RoomItemInfo> {
        val items = mutableListOf<RoomItemInfo>()
        dataHelper.matchedNames?.forEach { name ->
            items.add(RoomItemInfo(RoomItemType.QUESTION, topicName = name))
        }
        return items
    }

    /**
     * Each as? cast turns a holder of the wrong class into a no-op instead of a
     * ClassCastException. DIVIDER and ROOM_HINT fall through to else because their layouts have
     * nothing to bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        when (itemInfo.itemType) {
            RoomItemType.TEST_TITLE -> {
                (holder as? TitleIconHolder)?.bindTitleIcon(itemInfo.testInfo)
            }
            RoomItemType.TOPIC_NAME -> {
                (holder as? NameHolder)?.bindName(itemInfo.topicName)
            }
            RoomItemType.QUESTION -> {
                (holder as? TextHolder)?.bindText(itemInfo.topicName)
            }
            RoomItemType.DATE -> {
                (holder as? TimeTextHolder)?.bindTime(itemInfo.date)
            }
            // The id comes from dataHelper and not from the row, so every GUIDE row loads the same
            // topic id.
            RoomItemType.GUIDE -> {
                (holder as? GuideWebHolder)?.loadGuide(dataHelper.topic?.id)
            }
            // APPLIED_INFO and ROOM_APPLIED_INFO use the same holder class but call different bind
            // methods.
            RoomItemType.APPLIED_INFO -> {
                (holder as? AppliedListHolder)?.bindAppliedTopic(itemInfo.members, itemInfo.count)
            }
            RoomItemType.ROOM_APPLIED_INFO -> {
                (holder as? AppliedListHolder)?.bindApplied(itemInfo.members, itemInfo.count)
            }
            RoomItemType.ROOM_GUIDE -> {
                (holder as? CountHolder)?.bindCount(itemInfo.guideCount)
            }
            else -> {
            }
        }
    }

    /**
     * Rebuilds, then redraws everything, with no diffing, so every visible row is rebound.
     */
    fun refreshItems() {
        buildItems()
        notifyDataSetChanged()
    }

    /**
     * Checks run in order. testRecommendCanListen wins over everything, including expanded. A null
     * or empty topic id comes next. Only after both does expanded matter.
     */
    fun buildItems() {
        // Clearing first makes each call replace the whole list instead of appending to it.
        itemInfoList.clear()
        if (dataHelper.testRecommendCanListen != null) {
            buildRoomItems()
            return
        }
        // Example: a null topic gives a null id, so the list ends as a single title row and
        // expanded is never checked.
        if (dataHelper.topic?.id.isNullOrEmpty()) {
            itemInfoList.add(
                RoomItemInfo(RoomItemType.TEST_TITLE, testInfo = dataHelper.testTitle)
            )
            return
        }

        // Collapsed: only the guide is shown until expand() is called.
        if (!expanded) {
            itemInfoList.add(RoomItemInfo(RoomItemType.GUIDE))
            return
        }
        itemInfoList.add(
            RoomItemInfo(RoomItemType.TEST_TITLE, testInfo = dataHelper.testTitle)
        )
        itemInfoList.add(
            RoomItemInfo(RoomItemType.TOPIC_NAME, topicName = dataHelper.topic?.name)
        )
        // Unlike the room layout, this branch adds a DATE row and ends with a divider and a plain
        // GUIDE row instead of a hint and a ROOM_GUIDE row.
        itemInfoList.add(RoomItemInfo(RoomItemType.DATE, date = dataHelper.topic?.dateStarted))
        val questions = buildQuestionItems()
        if (questions.isNotEmpty()) {
            itemInfoList.addAll(questions)
        }
        val topic = dataHelper.topic
        val appliedCount = topic?.realApplyCount ?: 0
        if (appliedCount > 0) {
            itemInfoList.add(
                RoomItemInfo(RoomItemType.APPLIED_INFO, count = appliedCount, members = topic?.applyTags)
            )
        }
        itemInfoList.add(RoomItemInfo(RoomItemType.DIVIDER))
        // Example: expanded with one matched name and realApplyCount 3 gives 7 rows: title, name,
        // date, question, applied, divider, guide.
        itemInfoList.add(RoomItemInfo(RoomItemType.GUIDE))
    }

    /**
     * The flag only changes the output in the branch where testRecommendCanListen is null and the
     * topic id is present. A repeat call rebuilds the same list.
     */
    override fun expand() {
        expanded = true
        refreshItems()
    }

    override fun getItemCount(): Int {
        return itemInfoList.size
    }

    /**
     * The row's ordinal is the view type, and onCreateViewHolder decodes it by comparing against
     * the same ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return itemInfoList[position].itemType.ordinal
    }

    /**
     * APPLIED_INFO and ROOM_APPLIED_INFO share a layout and holder class but keep separate view
     * types. DIVIDER and ROOM_HINT get a plain LayoutViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = when (viewType) {
            RoomItemType.TEST_TITLE.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_title_icon, parent)
                TitleIconHolder(itemView)
            }
            RoomItemType.TOPIC_NAME.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_topic_name, parent)
                NameHolder(itemView)
            }
            RoomItemType.DATE.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_date, parent)
                TimeTextHolder(itemView)
            }
            RoomItemType.QUESTION.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_question, parent)
                TextHolder(itemView)
            }
            RoomItemType.GUIDE.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_guide, parent)
                GuideWebHolder(itemView, chatNewsJsInterfaceHelper)
            }
            RoomItemType.APPLIED_INFO.ordinal,
            RoomItemType.ROOM_APPLIED_INFO.ordinal
            -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_applied, parent)
                AppliedListHolder(itemView, saAppViewScreenHelper)
            }
            RoomItemType.DIVIDER.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_divider, parent)
                LayoutViewHolder(itemView)
            }
            RoomItemType.ROOM_HINT.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_applied_hint, parent)
                LayoutViewHolder(itemView)
            }
            RoomItemType.ROOM_GUIDE.ordinal -> {
                val itemView = LayoutInflaterUtils.inflate(R.layout.item_outlook_first_guide, parent)
                CountHolder(itemView)
            }
            else -> LayoutViewHolder(parent)
        }
        return holder
    }

    /**
     * Each type fills only the fields it needs and leaves the rest null: testInfo for titles,
     * topicName for names and questions, date for DATE, count and members for applied rows, and
     * guideCount for ROOM_GUIDE.
     */
    private class RoomItemInfo(
        val itemType: RoomItemType,
        val date: String? = null,
        val topicName: String? = null,
        val testInfo: PartInfo? = null,
        val count: Int? = null,
        val members: List<TopicAction>? = null,
        val guideCount: Int? = null
    )

    /**
     * Declaration order sets the ordinals used as view types, so reordering the entries renumbers
     * every type.
     */
    internal enum class RoomItemType {
        TEST_TITLE,
        TOPIC_NAME,
        DATE,
        QUESTION,
        APPLIED_INFO,
        DIVIDER,
        GUIDE,
        ROOM_HINT,
        ROOM_GUIDE,
        ROOM_APPLIED_INFO
    }
}
