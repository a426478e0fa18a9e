/*
 * Builds the flat row list for a RecyclerView home screen from a MaskedBallRoomData snapshot and
 * turns each row into a matching view holder. loadItems walks the data helper's lists in a fixed
 * order and appends AdapterItem records, each tagged with an ItemType. That type's ordinal becomes
 * the RecyclerView view type: onCreateViewHolder maps it back to pick a layout and holder class,
 * and onBindViewHolder uses it to hand that row's fields to the holder. The row list is rebuilt
 * only in the constructor and in refresh, so row data read from the helper changes on screen only
 * after refresh. Building topic rows also removes start times from the helper's topic group
 * objects in place.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.category.view.viewholder.TopicTemplateViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.homepage.view.viewholder.HomeMyMaskedBallEntranceViewHolder
import com.dorveria.handshake.feature.homepage.view.viewholder.TopicLabelListViewHolder
import com.dorveria.handshake.feature.maskedball.model.HomePartyItem
import com.dorveria.handshake.feature.maskedball.model.datahelper.HomepageBarEntryInfo
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomData
import com.dorveria.handshake.feature.maskedball.view.viewholder.BannerViewHolder2
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomeMaskedBallTitleViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomePageBeginSoonViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomePartyEntranceItemViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomeSignUpMaskedBallItemViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomepageFeedParlorVH
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomepageFixedEntryViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomepageHotRunningTopicVH
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomepageMoreHotRunningVH
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomepageSearchEntranceViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallEmptyViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallNestedListViewHolder
import com.dorveria.handshake.feature.visitor.VisitorBundle
import com.dorveria.handshake.feature.visitor.VisitorViewUtils
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.LabelGroup
import com.dorveria.handshake.model4.RoomSessionInfo
import com.dorveria.handshake.model5.RecommendTopic
import com.dorveria.handshake.model5.RoomInfo
import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.model5.TopicLabel
import com.dorveria.handshake.model5.TopicSummary
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * dataHelper may be null; then loadItems produces no rows and getItemCount is zero. pageId is
 * passed through to the search, hot-running and fixed-entry holders.
 */
class MaskedBallHomeAdapter(private val dataHelper: MaskedBallRoomData?, private val pageId: Int, saAppViewScreenHelper: SensorsEventParams) : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        /**
         * Used as the modulus in getColorRes, so it must equal the number of entries in
         * colorResIds: a larger value would index past the array, and a smaller one would leave
         * colors unused.
         */
        private const val ACTIVITY_AVATAR_TOTAL_COUNT = 3
        // items shown while the begin-soon list is collapsed
        private const val BEGIN_SOON_MAX_COUNT = 6
    }

    /**
     * Each entry's ordinal is the int view type RecyclerView sees, so the declaration order
     * defines the mapping used by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    enum class ItemType {
        SEARCH_ENTRANCE,
        BANNER,
        TOPIC_WANTED_TITLE,
        TOPIC_WANTED_ITEM,
        BEGIN_SOON_ITEM,
        ITEM_TITLE,
        TOPIC_LABELS,
        TOPIC_GROUP_ITEM,
        SPECIAL_TOPIC_GROUP_ITEM,
        MY_MASKED_BALL_ENTRANCE,
        FIXED_ENTRY,
        HOT_RUNNING_TOPIC,
        HOT_RUNNING_PARLOR,
        MORE_HOT_RUNNING,
        PARTY_ENTRANCE;

        companion object {

            /**
             * Inverse of AdapterItem.viewType: an ordinal maps back to its entry.
             */
            fun fromIndex(itemViewType: Int): ItemType? {
                val values = values()
                val size = values.size
                // Out-of-range ints, negative or at least the entry count, give null instead of
                // throwing, and onCreateViewHolder falls back to a plain LayoutViewHolder for
                // them.
                if (itemViewType < 0 || size <= itemViewType) {
                    return null
                }
                return values[itemViewType]
            }

        }

    }

    /**
     * One flat record serves every row type; each row sets only the fields its binder in
     * onBindViewHolder reads and leaves the rest at their defaults. For topic and begin-soon rows,
     * position carries the color resource id from getColorRes rather than a list position.
     */
    internal class AdapterItem(

        val itemViewType: ItemType,

        val text: String? = null,

        val topicGroup: RecommendTopic? = null,

        val specialTopic: TopicSummary? = null,

        val position: Int? = null,

        visible: Boolean = true,

        val title: String? = null,

        val subtitle: String? = null,

        val hasDividerFlag: Boolean = false,

        val beginSoonItem: EventApplication? = null,

        val isLastItem: Boolean = false,

        val isExpanded: Boolean = false,

        val isLongList: Boolean = false,

        val source: String? = null,

        val topics: List<TopicLabel>? = null,

        val index: Int? = null,

        val topicInfo: TestItem? = null,

        labelGroups: List<LabelGroup>? = null,

        visitorBundles: List<VisitorBundle>? = null,

        val dataFeature: HomepageBarEntryInfo? = null,

        val visitorItem: VisitorBundle? = null,

        val hotRunningParlor: RoomInfo? = null,

        val extraPosition: Int? = null,

        val partyItem: HomePartyItem? = null

    ) {
        /**
         * Derived on each read from the enum ordinal, so it always agrees with ItemType.fromIndex.
         */
        val viewType: Int
            get() = this.itemViewType.ordinal

    }

    /**
     * Three colors cycled by getColorRes, so the sequence is S0, S1, S2, then S0 again.
     */
    private val colorResIds = arrayOf(
        R.color.S0Tus,
        R.color.S1Tus,
        R.color.S2Tus
    )

    /**
     * Replaced as a whole by loadItems, never edited in place, so getItems returns a snapshot that
     * stays unchanged until the next refresh.
     */
    private var items: List<AdapterItem> = emptyList()

    /**
     * Kotlin runs initializers in declaration order, so colorResIds and the emptyList default for
     * items are set before this runs. If this block moved above them, loadItems would meet a null
     * array, or its result would be overwritten by the default.
     */
    init {
        loadItems()
    }

    /**
     * Removes from the group's own startTimeList each start time that matches a session with the
     * same name, then reports whether nothing is left. Example: a group with times [t1, t2] and a
     * matching session at t1 keeps [t2] and returns false; a second session at t2 empties it and
     * returns true. A null startTimeList returns false, while a list that arrives empty returns
     * true even with no sessions.
     */
    private fun removeSignedUpTopics(datingTopicGroup: RecommendTopic, roomSessions: List<RoomSessionInfo>?): Boolean {
        if (roomSessions != null)
            for (roomSession in roomSessions) {
                val topicGroupId = roomSession?.name
                val startTime = roomSession?.dateStarted
                if (!topicGroupId.isNullOrEmpty()) {
                    val aGroupId = datingTopicGroup.name
                    if (aGroupId == topicGroupId)
                        if (!startTime.isNullOrEmpty()) {
                            // The contains check guards the remove; because the removal mutates
                            // the shared group object, a later refresh sees the already-pruned
                            // list.
                            datingTopicGroup.startTimeList?.let {
                                if (it.contains(startTime))
                                    datingTopicGroup.startTimeList?.remove(startTime)
                            }
                        }
                }
            }
        // Returning true tells addTopicLabelsAndGroups to drop the group entirely.
        return datingTopicGroup.startTimeList?.isEmpty() == true
    }

    /**
     * Adds the row only when the user is logged in and the helper reports parties; with a null
     * helper nothing is added.
     */
    private fun addMyMaskedBallEntrance(items: MutableList<AdapterItem>) {
        if (UserSession.isLoggedIn()) {
            dataHelper?.apply {
                if (hasParties()) {
                    items.add(AdapterItem(ItemType.MY_MASKED_BALL_ENTRANCE, subtitle = getStatusText()))
                }
            }
        }
    }

    /**
     * Adds the label strip first, then one row per feed entry. Template entries become special
     * rows, and the others become group rows unless their start times are used up. Entries missing
     * their payload are skipped.
     */
    private fun addTopicLabelsAndGroups(items: MutableList<AdapterItem>) {
        var index = 0
        val roomList = dataHelper?.dataList
        val topicList = dataHelper?.topicFeedList
        val hasTopicList = topicList != null && topicList.isNotEmpty()
        // The label row depends only on the feed being non-empty; topicLabels itself may still be
        // null and is passed as is.
        if (hasTopicList) {
            items.add(AdapterItem(ItemType.TOPIC_LABELS, topics = dataHelper?.topicLabels))
            topicList?.let {
                for (data in it) {
                    if (data.isTopicTemplateItem) {
                        // The continue skips the index++ at the end of the loop, so skipped
                        // entries consume no color.
                        val templateFeed = data.topicTemplate ?: continue
                        val item = AdapterItem(ItemType.SPECIAL_TOPIC_GROUP_ITEM, specialTopic = templateFeed, position = getColorRes(index), index = index)
                        items.add(item)
                    } else {
                        val group = data.topic ?: continue
                        // Called here, while building rows, so each refresh prunes the groups
                        // again against the current room list.
                        val isFilter = removeSignedUpTopics(group, roomList)
                        if (isFilter) {
                            continue
                        }
                        val item = AdapterItem(ItemType.TOPIC_GROUP_ITEM, topicGroup = group, position = getColorRes(index), index = index)
                        items.add(item)
                    }
                    // Counts only rows actually added. Example: if the third of five entries is
                    // filtered out, the remaining rows get indexes 0 to 3, and the last uses color
                    // 3 % 3 = 0.
                    index++
                }
            }
        }
    }

    /**
     * Index 4 gives 4 % 3 = 1, so colorResIds[1].
     */
    private fun getColorRes(index: Int): Int {
        return colorResIds[index % ACTIVITY_AVATAR_TOTAL_COUNT]
    }

    /**
     * Rebuilds the whole list and redraws everything without diffing, so any index from
     * findFixedEntryIndex or findSectionStartIndex is stale after this call.
     */
    fun refresh() {
        loadItems()
        notifyDataSetChanged()
    }

    /**
     * Banners show when there are any. The fixed entries (bar, study room, spy game) read the bar
     * entry info; the party entrances are the listen channel and the character test, which counts
     * as read once its test banner is answered.
     */
    private fun addEntranceRows(dataHelper: MaskedBallRoomData, items: MutableList<AdapterItem>) {
        if (!dataHelper.getHomeBanners().isNullOrEmpty()) {
            items.add(AdapterItem(ItemType.BANNER))
        }
        items.add(AdapterItem(ItemType.FIXED_ENTRY, dataFeature = dataHelper.homepageBarEntryInfo))
        items.add(AdapterItem(ItemType.PARTY_ENTRANCE, partyItem = HomePartyItem("listen", "旁听频道", null, null,
            R.drawable.ic_holder, R.drawable.ic_placeholder_wide, R.color.text_secondary, false, false)))
        items.add(AdapterItem(ItemType.PARTY_ENTRANCE, partyItem = HomePartyItem("character_test", "性格测试", null, null,
            R.drawable.ic_holder, R.drawable.ic_placeholder_wide, R.color.text_secondary, false,
            dataHelper.newTestBanner?.isAnswered == true)))
    }

    /**
     * Row order is fixed here: search, banners, fixed entries, party entrances, my-party entrance,
     * hot-running parlors, begin-soon, then topic labels and groups. When dataHelper is null, the
     * list stays empty.
     */
    private fun loadItems() {

        val items = ArrayList<AdapterItem>()

        // The search row appears only once the helper says data has been retrieved; before that,
        // the list starts with the entrance rows.
        if (dataHelper?.haveRetrievedData == true)
            items.add(AdapterItem(ItemType.SEARCH_ENTRANCE, text = dataHelper.appTopSearchKeyword))

        dataHelper?.let { addEntranceRows(it, items) }

        addMyMaskedBallEntrance(items)

        val listenChannelRoomList = dataHelper?.listenChannelRoomList
        if (listenChannelRoomList?.isNotEmpty() == true) {

            // One parlor row per listen-channel room, in list order; the color index comes from
            // VisitorViewUtils.getColorIndex.
            listenChannelRoomList.forEachIndexed { index, room ->
                val item = AdapterItem(itemViewType = ItemType.HOT_RUNNING_PARLOR, hotRunningParlor = room, extraPosition = VisitorViewUtils.getColorIndex(index))
                items.add(item)
            }
            // The trailing more row is added only when at least one parlor row was.
            val item = AdapterItem(ItemType.MORE_HOT_RUNNING)
            items.add(item)
        }

        // With a null helper, every argument is null and no begin-soon rows are added.
        addBeginSoonItems(dataHelper?.beginSoonTopicList, dataHelper?.isBeginSoonListExpanded, dataHelper?.tipsBeginSoon, items)

        addTopicLabelsAndGroups(items)

        // Assigned only after the list is fully built, so readers never see a partly filled list.
        this.items = items
    }

    internal fun getItems(): List<AdapterItem> {
        return this.items
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * Position must be within 0 until getItemCount; out of range throws from the list access.
     */
    override fun getItemViewType(position: Int): Int {
        return this.items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        // Maps the int back to an ItemType. Each branch inflates its own layout and pairs it with
        // the holder class that onBindViewHolder casts to for the same type.
        when (ItemType.fromIndex(viewType)) {
            ItemType.SEARCH_ENTRANCE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_v2_home_page_search_entrance_for_homepage, parent)
                return HomepageSearchEntranceViewHolder(view, pageId)
            }
            ItemType.BANNER -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_passport_banner_new, parent)
                return BannerViewHolder2(view, dataHelper)
            }
            ItemType.TOPIC_WANTED_TITLE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_empty, parent)
                return MaskedBallEmptyViewHolder(view)
            }
            ItemType.TOPIC_WANTED_ITEM -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_empty_topic_list, parent)
                return MaskedBallNestedListViewHolder(view)
            }
            ItemType.BEGIN_SOON_ITEM -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_begin_soon, parent)
                return HomePageBeginSoonViewHolder(view)
            }
            ItemType.ITEM_TITLE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_home_page_title, parent)
                return HomeMaskedBallTitleViewHolder(view)
            }
            ItemType.TOPIC_LABELS -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_topic_rect_label_list, parent)
                return TopicLabelListViewHolder(view)
            }
            ItemType.TOPIC_GROUP_ITEM -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_v2_home_page_parlor, parent)
                return HomeSignUpMaskedBallItemViewHolder(view)
            }
            ItemType.SPECIAL_TOPIC_GROUP_ITEM -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_special_topic_template_expression1, parent)
                return TopicTemplateViewHolder(view)
            }
            ItemType.MY_MASKED_BALL_ENTRANCE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_masked_ball_home_page_my_party_entrance, parent)
                return HomeMyMaskedBallEntranceViewHolder(view)
            }
            ItemType.HOT_RUNNING_TOPIC -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_v2_home_page_hot_running_topic, parent)
                return HomepageHotRunningTopicVH(view, pageId)
            }
            ItemType.HOT_RUNNING_PARLOR -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_v2_home_page_hot_running_parlor, parent)
                return HomepageFeedParlorVH(view, pageId)
            }
            ItemType.MORE_HOT_RUNNING -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_v2_home_page_hot_running_more, parent)
                return HomepageMoreHotRunningVH(view)
            }
            ItemType.FIXED_ENTRY -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_v2_home_page_fixed_entry, parent)
                return HomepageFixedEntryViewHolder(view, pageId)
            }
            ItemType.PARTY_ENTRANCE -> {
                val view = LayoutInflaterUtils.inflate(R.layout.item_home_party_entrance, parent)
                return HomePartyEntranceItemViewHolder(view)
            }
            // Reached only for view types fromIndex cannot map.
            null -> {
                return LayoutViewHolder(parent)
            }
        }
        return LayoutViewHolder(parent)
    }

    /**
     * Adds a title row, then the rows themselves, capped at BEGIN_SOON_MAX_COUNT unless the list
     * is expanded. Example: 10 items collapsed yield a title plus 6 rows, each flagged as a long
     * list; 4 items yield a title plus 4 rows with the last flagged.
     */
    private fun addBeginSoonItems(beginSoonList: List<EventApplication>?, isBeginSoonListExpanded: Boolean?, source: String?, items: MutableList<AdapterItem>) {
        // Iterates over a copy, so later changes to the helper's list do not affect this loop.
        val list = beginSoonList?.toList()
        if (!list.isNullOrEmpty()) {

            items.add(AdapterItem(ItemType.ITEM_TITLE, title = "即将开始"))

            for ((index, item) in list.withIndex()) {
                val itemType = ItemType.BEGIN_SOON_ITEM
                val isLastItem = this.isLastBeginSoonItem(index, list.size, isBeginSoonListExpanded)
                // Based on the full list size, not the rows shown, so all rows of an 8-item list
                // carry true even while only 6 are added.
                val isLongList = list.size > BEGIN_SOON_MAX_COUNT
                val isExpanded = isBeginSoonListExpanded == true
                val position = getColorRes(index)
                val adapterItem = AdapterItem(itemType, position = position, beginSoonItem = item, isLastItem = isLastItem, isExpanded = isExpanded, isLongList = isLongList, source = source)
                items.add(adapterItem)
                // Stops after the sixth row when collapsed. A shorter list ends on its own before
                // reaching this index.
                if (!isExpanded && index == BEGIN_SOON_MAX_COUNT - 1) break
            }
        }
    }

    /**
     * A collapsed long list marks the sixth row (index 5) as last; otherwise the final element is
     * last. With 10 items collapsed, index 5 is last; expanded, index 9 is.
     */
    private fun isLastBeginSoonItem(index: Int, size: Int, isBeginSoonListExpanded: Boolean?): Boolean {
        return if (size > BEGIN_SOON_MAX_COUNT && isBeginSoonListExpanded != true) index == BEGIN_SOON_MAX_COUNT - 1 else index == size - 1
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val item = this.getItem(position)
        // Dispatches on the holder's view type, not the item's; the safe casts mean a holder of an
        // unexpected class simply binds nothing.
        when (ItemType.fromIndex(viewHolder.itemViewType)) {
            ItemType.SEARCH_ENTRANCE -> {
                val vh = viewHolder as? HomepageSearchEntranceViewHolder
                vh?.setSearchText(item.text)
            }
            ItemType.BANNER -> {
                val vh = viewHolder as? BannerViewHolder2
                vh?.bindData()
            }
            ItemType.TOPIC_WANTED_TITLE -> {
                val vh = viewHolder as? MaskedBallEmptyViewHolder
                vh?.refresh()
            }
            ItemType.TOPIC_WANTED_ITEM -> {
                val vh = viewHolder as? MaskedBallNestedListViewHolder
                vh?.bindList(false, item.topicInfo, dataHelper?.topicGroupLiteList)
            }
            ItemType.BEGIN_SOON_ITEM -> {
                val vh = viewHolder as? HomePageBeginSoonViewHolder
                // beginSoonItem is always set by addBeginSoonItems for this row type, which the
                // non-null assertion relies on.
                vh?.bind(item.beginSoonItem!!, item.isLastItem, item.isLongList, item.isExpanded, item.source, item.position)
            }
            ItemType.ITEM_TITLE -> {
                val vh = viewHolder as? HomeMaskedBallTitleViewHolder
                vh?.updateView(item.title, item.subtitle, item.hasDividerFlag)
            }
            ItemType.TOPIC_LABELS -> {
                val vh = viewHolder as? TopicLabelListViewHolder
                vh?.setTopics(item.topics)
            }
            ItemType.TOPIC_GROUP_ITEM -> {
                val vh = viewHolder as? HomeSignUpMaskedBallItemViewHolder
                vh?.updateView(item.topicGroup, item.position, "home_chat", item.index)
            }
            ItemType.SPECIAL_TOPIC_GROUP_ITEM -> {
                val vh = viewHolder as? TopicTemplateViewHolder
                vh?.bind(item.specialTopic, item.position, "home_chat", item.index, null, null)
            }
            ItemType.MY_MASKED_BALL_ENTRANCE -> {
                val vh = viewHolder as? HomeMyMaskedBallEntranceViewHolder
                vh?.setTitle(item.subtitle)
            }
            ItemType.HOT_RUNNING_TOPIC -> {
                val vh = viewHolder as? HomepageHotRunningTopicVH
                vh?.bindVisitor(item.visitorItem)
            }
            ItemType.HOT_RUNNING_PARLOR -> {
                val vh = viewHolder as? HomepageFeedParlorVH
                vh?.bind(item.hotRunningParlor, item.extraPosition)
            }
            ItemType.FIXED_ENTRY -> {
                val vh = viewHolder as? HomepageFixedEntryViewHolder
                vh?.bindStatus(item.dataFeature)
            }
            ItemType.PARTY_ENTRANCE -> {
                val vh = viewHolder as? HomePartyEntranceItemViewHolder
                vh?.bind(item.partyItem)
            }
            else -> {
            }
        }
    }

    /**
     * Returns the first fixed-entry row, or null if there is none, as when the helper is null. The
     * result is valid only until the next refresh.
     */
    fun findFixedEntryIndex(): Int? {
        for (i in items.indices) {
            val item = items[i]
            if (item.itemViewType == ItemType.FIXED_ENTRY) {
                return i
            }
        }
        return null
    }

    /**
     * Returns the first row of the begin-soon title, topic labels or either kind of topic group,
     * whichever comes first in the list, or null when none exists. The title check compares
     * against the same literal used in addBeginSoonItems, so the two strings must stay equal.
     */
    fun findSectionStartIndex(): Int? {
        for (i in items.indices) {
            val item = items[i]
            if (item.itemViewType == ItemType.ITEM_TITLE && item.title == "即将开始") {
                return i
            }
            if (item.itemViewType == ItemType.TOPIC_LABELS) {
                return i
            }
            if (item.itemViewType == ItemType.SPECIAL_TOPIC_GROUP_ITEM) {
                return i
            }
            if (item.itemViewType == ItemType.TOPIC_GROUP_ITEM) {
                return i
            }
        }
        return null
    }

    /**
     * Same bounds rule as getItemViewType: the position must index the current snapshot.
     */
    internal fun getItem(position: Int): AdapterItem {
        return this.items[position]
    }

}
