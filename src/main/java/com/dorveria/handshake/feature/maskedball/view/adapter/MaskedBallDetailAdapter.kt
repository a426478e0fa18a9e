/*
 * Turns one masked-ball topic's detail data into a flat list of typed rows for a RecyclerView.
 * buildItemInfoList reads the data helper into itemInfoList, and that list alone drives the item
 * count, the view types and the binding. Each view type is an ItemViewType ordinal, which
 * onCreateViewHolder turns back into a holder. When collapsed, only a hidden web view row is
 * built. When expanded, the topic name and info rows, an optional parlor block, the applied
 * members and a visible web view are built in that order. Callers set expanded and then call
 * refreshItems, while updateCollectState patches only the topic name row through a payload.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.ColorViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.TopicTimeSlot
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallDetailDataHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallListData
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallParlorViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallTopicNameViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MatchMemberViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MoreMembersHintViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.SignedUpUsersViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.WebViewViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.hasAppliedInfo
import com.dorveria.handshake.feature.maskedball.view.viewholder.obtainMbAppliedInfo

/**
 * A null dataHelper gives an empty list; sourceId goes to the topic name and signed-up holders,
 * and both callbacks go to every web view holder.
 */
class MaskedBallDetailAdapter(
    private val dataHelper: MaskedBallDetailDataHelper?,
    private val sourceId: Int,
    private val onPageFinishedCallback: WebViewViewHolder.OnPageFinishedCallback,
    private val chatNewsJsInterfaceHelper: TopicGroupJsInterface
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Row model rebuilt in place; adapter positions index straight into it, so any change must be
     * followed by a notify call.
     */
    private val itemInfoList = ArrayList<ItemInfo>()
    /**
     * Read only inside buildItemInfoList, so setting it changes nothing on screen until
     * refreshItems runs.
     */
    var expanded: Boolean = false

    init {
        // The initializer for expanded runs before this block, so the first list is always the
        // collapsed one.
        buildItemInfoList()
    }

    private fun buildItemInfoList() {
        // Clearing first keeps repeated rebuilds from appending duplicate rows.
        itemInfoList.clear()
        dataHelper?.also {
            // If the helper is null or its data is not loaded, the list stays empty and
            // getItemCount returns 0.
            if (it.isDataLoaded()) {
                // Example: an expanded parlor topic with applied info and 2 members gives name,
                // info, divider, parlor, divider, applied info, member, member, divider, web view,
                // which is 10 rows.
                if (expanded) {
                    itemInfoList.add(
                        ItemInfo(
                            ItemViewType.TOPIC_NAME,
                            mbTopicName = it.buildTopicNameInfo(),
                            isCollected = it.isCollected
                        )
                    )
                    itemInfoList.add(
                        ItemInfo(
                            ItemViewType.TOPIC_INFO,
                            mbTopicInfo = it.buildTopicInfo()
                        )
                    )
                    if (it.isParlor()) {
                        itemInfoList.add(
                            ItemInfo(ItemViewType.DIVIDER_10)
                        )
                        itemInfoList.add(
                            ItemInfo(ItemViewType.PARLOR, mbParlorLite = it.buildParlorInfo())
                        )
                    }
                    addMemberItems(it, itemInfoList)
                    itemInfoList.add(ItemInfo(ItemViewType.DIVIDER_10))
                    itemInfoList.add(
                        ItemInfo(
                            ItemViewType.WEB_VIEW,
                            webViewVisible = true
                        )
                    )
                } else {
                    // The collapsed list still keeps one web view row, bound with isVisible false,
                    // so a web view holder is created and updated even when hidden.
                    itemInfoList.add(
                        ItemInfo(
                            ItemViewType.WEB_VIEW,
                            webViewVisible = false
                        )
                    )
                }
            }
        }
    }

    fun updateCollectState() {
        // Stays null when collapsed, because the topic name row exists only in the expanded list,
        // and then nothing is notified.
        var index: Int? = null
        itemInfoList.forEachIndexed { i, it ->
            if (it.viewType == ItemViewType.TOPIC_NAME) {
                // Copies the helper's current state into the row, so later full binds and partial
                // binds both read the new value.
                it.isCollected = dataHelper?.isCollected
                index = i
            }
        }
        index?.let {
            // The payload routes this to the three-argument onBindViewHolder, which sets only the
            // collect state instead of rebinding the whole row.
            notifyItemChanged(it, UPDATE_COLLECT_STATE)
        }
    }

    fun refreshItems() {
        buildItemInfoList()
        // A full reset is used because a rebuild can change both the row count and the row types.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal is the view type int, and fromOrdinal reverses it, so reordering the
        // constants keeps both sides consistent.
        return itemInfoList[position].viewType.ordinal
    }

    private fun addMemberItems(
        dataHelper: MaskedBallDetailDataHelper,
        it: ArrayList<ItemInfo>
    ) {
        // No member rows are added when topicDetail is null or has no applied info.
        dataHelper.topicDetail?.also { topic ->
            if (topic.hasAppliedInfo()) {
                it.add(
                    ItemInfo(ItemViewType.DIVIDER_10)
                )
                it.add(
                    ItemInfo(
                        ItemViewType.MEMBER_APPLIED_INFO,
                        mbAppliedInfo = topic.obtainMbAppliedInfo()
                    )
                )
                // Works on a snapshot list; when topicApplyMembers is null, no member rows and no
                // hint are added.
                dataHelper.topicApplyMembers?.toList().also { users ->
                    users?.forEachIndexed { index, user ->
                        it.add(
                            ItemInfo(
                                ItemViewType.MEMBER_APPLIED,
                                topicApplyMember = user,
                                isFirstAppliedMember = index == 0,
                                isLastAppliedMember = index == users.lastIndex
                            )
                        )
                    }
                    // Example: 2 members give no hint row; 3 members give three MEMBER_APPLIED
                    // rows followed by one hint row.
                    if ((users?.size ?: 0) >= 3) {
                        it.add(
                            ItemInfo(
                                ItemViewType.MORE_MEMBERS_HINT
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // fromOrdinal returns null for an int outside the enum, and that case falls to the else
        // branch.
        when (ItemViewType.fromOrdinal(viewType)) {
            ItemViewType.TOPIC_NAME -> {
                return MaskedBallTopicNameViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_holder_masked_ball_topic_name, parent),
                    true,
                    sourceId
                )
            }
            ItemViewType.TOPIC_INFO -> {
                return ProfileListViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_holder_masked_ball_topic_info, parent)
                )
            }
            ItemViewType.DIVIDER_10 -> {
                return ColorViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_holder_divider, parent)
                )
            }
            ItemViewType.MEMBER_APPLIED_INFO -> {
                return SignedUpUsersViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_holder_masked_ball_signs, parent),
                    sourceId
                )
            }
            ItemViewType.MEMBER_APPLIED -> {
                return MatchMemberViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.match_member_layout_masked_ball, parent)
                )
            }
            ItemViewType.MORE_MEMBERS_HINT -> {
                return MoreMembersHintViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_holder_masked_ball_check_more_btn, parent),
                    false
                )
            }
            ItemViewType.WEB_VIEW -> {
                return WebViewViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_holder_masked_ball_detail_web_view, parent),
                    onPageFinishedCallback,
                    chatNewsJsInterfaceHelper
                )
            }
            ItemViewType.PARLOR -> {
                return MaskedBallParlorViewHolder(
                    LayoutInflaterUtils.inflate(R.layout.view_holder_random_chat_parlor, parent)
                )
            }
            else -> {
                // Fallback holder for unknown view types; onBindViewHolder binds nothing to it.
                return LayoutViewHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]
        when (itemInfo.viewType) {
            // The null isCollected reads as false; the last argument is true only when a helper
            // exists and the topic is not a parlor.
            ItemViewType.TOPIC_NAME -> {
                (viewHolder as? MaskedBallTopicNameViewHolder)?.bindTopic(
                    itemInfo.mbTopicName,
                    itemInfo.isCollected ?: false,
                    dataHelper?.isParlor()?.not() ?: false
                )
            }
            ItemViewType.TOPIC_INFO -> {
                (viewHolder as? ProfileListViewHolder)?.bind(itemInfo.mbTopicInfo)
            }
            // Every divider row gets the same fixed background color.
            ItemViewType.DIVIDER_10 -> {
                (viewHolder as? ColorViewHolder)?.bindColor(R.color.background_f5f5f5)
            }
            ItemViewType.MEMBER_APPLIED_INFO -> {
                (viewHolder as? SignedUpUsersViewHolder)?.bind(itemInfo.mbAppliedInfo)
            }
            // Relies on addMemberItems always setting topicApplyMember on MEMBER_APPLIED rows; a
            // row without it throws here.
            ItemViewType.MEMBER_APPLIED -> {
                (viewHolder as? MatchMemberViewHolder)?.bind(
                    itemInfo.topicApplyMember!!,
                    itemInfo.isFirstAppliedMember,
                    itemInfo.isLastAppliedMember
                )
            }
            // Assumes a non-null helper with a non-null topic id; otherwise the !! throws while
            // binding.
            ItemViewType.WEB_VIEW -> {
                (viewHolder as? WebViewViewHolder)?.update(
                    dataHelper!!.getTopicId()!!,
                    isVisible = itemInfo.webViewVisible!!
                )
            }
            // MORE_MEMBERS_HINT rows have no branch and fall through to else, so only their
            // constructor sets them up.
            ItemViewType.PARLOR -> {
                (viewHolder as? MaskedBallParlorViewHolder)?.updateView(itemInfo.mbParlorLite)
            }
            else -> {
            }
        }
    }

    // Partial update: only refreshes the collect state of the topic name item.
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Empty payloads, or payloads on any other row type, go to super, which does the full
        // onBindViewHolder.
        if (payloads.isEmpty() || holder.itemViewType != ItemViewType.TOPIC_NAME.ordinal) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // Several payloads can be merged into one call, so each one is checked.
        for (payload in payloads) {
            // Unknown payloads on a topic name row are ignored, and that row is then not rebound
            // at all.
            if (payload == UPDATE_COLLECT_STATE) {
                (holder as? MaskedBallTopicNameViewHolder)?.setCollected(
                    itemInfoList[position].isCollected ?: false
                )
            }
        }
    }

    /**
     * The order of the constants sets the view type ints used by getItemViewType and fromOrdinal.
     */
    enum class ItemViewType {
        TOPIC_NAME,
        TOPIC_INFO,
        MEMBER_APPLIED_INFO,
        MEMBER_APPLIED,
        MORE_MEMBERS_HINT,
        WEB_VIEW,
        PARLOR,
        DIVIDER_10;

        companion object {
            fun fromOrdinal(ordinal: Int): ItemViewType? {
                // The range check keeps values() from throwing on an out-of-range int.
                return if (ordinal in 0 until values().size) {
                    values()[ordinal]
                } else {
                    null
                }
            }
        }
    }

    /**
     * One row of the list; only the fields that its viewType's bind branch reads are filled, and
     * the rest keep their defaults. isCollected is a var so updateCollectState can change the row
     * in place.
     */
    private data class ItemInfo(
        val viewType: ItemViewType,
        val mbTopicInfo: ProfileListViewHolder.ProfileInfo? = null,
        val mbTopicName: MaskedBallTopicNameViewHolder.TopicInfo? = null,
        val position: Int? = null,
        val mbAppliedInfo: MaskedBallListData? = null,
        val webViewVisible: Boolean? = false,
        var isDividerVisible: Boolean? = null,
        val topicTimeIdSelectList: List<TopicTimeSlot>? = null,
        val isExpand: Boolean? = null,
        val topicApplyMember: UserInfo? = null,
        val isFirstAppliedMember: Boolean = false,
        val isLastAppliedMember: Boolean = false,
        var isCollected: Boolean? = null,
        val mbParlorLite: MaskedBallParlorViewHolder.ParlorItem? = null
    )

    companion object {
        /**
         * Payload marker compared by equality in the partial onBindViewHolder.
         */
        private const val UPDATE_COLLECT_STATE = "update_collect_state"
    }
}
