/*
 * Builds the row list for a room detail screen from a data helper, in this order: topic name,
 * topic info, an optional parlor row, a members header with one row per member, then a bottom
 * padding row. When there is nothing to show, the list is a single EMPTY row instead. buildItems
 * fills the shared itemInfoList at construction and on refresh. Each row's view type is its enum
 * ordinal, which onCreateViewHolder maps back to a layout and holder and onBindViewHolder uses to
 * choose what to bind. Rows carry only the field their type needs.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallRoomDetailDataHelper
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallMemberProfileViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallParlorViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallTopicNameViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ProfileListViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.TopicInfoViewHolder
import com.dorveria.handshake.model4.RoomMember

/**
 * itemWidth is handed only to the topic info holder, and dataHelper is read again on every
 * rebuild.
 */
class RoomDetailAdapter(
    private val itemWidth: Int,
    private val dataHelper: MaskedBallRoomDetailDataHelper
) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private val itemInfoList = mutableListOf<RoomDetailItemInfo>()

    init {
        buildItems()
    }

    private fun buildItems() {
        // Cleared first because the list is reused; without this, refresh would append a second
        // copy of every row.
        itemInfoList.clear()
        // isParlor is not checked here, so a parlor with no topic and no members still shows only
        // the EMPTY row, and no padding row is added in that case.
        if (dataHelper.buildTopicNameInfo() == null && dataHelper.buildTopicInfo() == null
            && dataHelper.getRoomMembers().isNullOrEmpty()
        ) {
            itemInfoList.add(RoomDetailItemInfo(RoomDetailItemType.EMPTY))
        } else {
            dataHelper.buildTopicNameInfo()?.let { topicNameInfo ->
                itemInfoList.add(
                    RoomDetailItemInfo(
                        RoomDetailItemType.TOPIC_NAME,
                        mbTopicName = topicNameInfo
                    )
                ) }

            // The fold state is copied at build time, so a change to isFolded shows only after
            // refresh.
            dataHelper.buildTopicInfo()?.let { topicInfo ->
                itemInfoList.add(
                    RoomDetailItemInfo(
                        RoomDetailItemType.TOPIC_INFO,
                        mbTopicInfo = topicInfo,
                        isFold = dataHelper.isFolded
                    )
                )
            }

            if (dataHelper.isParlor()) {
                itemInfoList.add(
                    RoomDetailItemInfo(
                        RoomDetailItemType.PARLOR,
                        mbParlorLite = dataHelper.buildParlorInfo()
                    )
                )
            }

            // With a topic name only, no topic info, no parlor and members [a, null, b], the rows
            // are TOPIC_NAME, MEMBERS_HEADER, MEMBER, MEMBER, PADDING_BOTTOM.
            addMemberItems(dataHelper.getRoomMembers())

            itemInfoList.add(RoomDetailItemInfo(RoomDetailItemType.PADDING_BOTTOM))
        }
    }

    private fun addMemberItems(members: List<RoomMember?>?) {
        // The header is added for any non-empty list, even one holding only nulls, in which case
        // it has no member rows under it.
        if (!members.isNullOrEmpty()) {
            itemInfoList.add(RoomDetailItemInfo(RoomDetailItemType.MEMBERS_HEADER))
            for (member in members) {
                // Only non-null members become MEMBER rows, which the non-null assertion in
                // onBindViewHolder depends on.
                member?.run {
                    itemInfoList.add(
                        RoomDetailItemInfo(
                            RoomDetailItemType.MEMBER,
                            member = this
                        )
                    )
                }
            }
        }
    }

    fun refresh() {
        buildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount() = itemInfoList.size

    override fun getItemViewType(position: Int) = itemInfoList[position].viewType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // fromOrdinal returns null for an unknown view type, and the else branch answers that with
        // a plain LayoutViewHolder.
        when (RoomDetailItemType.fromOrdinal(viewType)) {
            RoomDetailItemType.TOPIC_NAME -> {
                return MaskedBallTopicNameViewHolder(
                    LayoutUtils.inflate(
                        R.layout.layout_masked_ball_topic_name,
                        parent
                    )
                )
            }
            RoomDetailItemType.TOPIC_INFO -> {
                return TopicInfoViewHolder(
                    LayoutUtils.inflate(R.layout.layout_foldable_topic_info,
                    parent), itemWidth
                )
            }
            RoomDetailItemType.MEMBERS_HEADER -> {
                return LayoutViewHolder(
                    LayoutUtils.inflate(
                        R.layout.view_holder_mr_members_header,
                        parent
                    )
                )
            }
            RoomDetailItemType.MEMBER -> {
                return MaskedBallMemberProfileViewHolder(
                    LayoutUtils.inflate(
                        R.layout.layout_view_profile,
                        parent
                    )
                )
            }
            RoomDetailItemType.PADDING_BOTTOM -> {
                // The padding row only needs its inflated layout, so an empty anonymous holder is
                // enough, and onBindViewHolder does nothing with it.
                return object : BaseViewHolder(LayoutUtils.inflate(
                    R.layout.item_mb_detail_bottom_padding,
                    parent
                )) {}
            }
            RoomDetailItemType.EMPTY -> {
                return LayoutViewHolder(
                    LayoutUtils.inflate(
                        R.layout.view_holder_mr_header_empty,
                        parent
                    )
                )
            }
            RoomDetailItemType.PARLOR -> {
                return MaskedBallParlorViewHolder(
                    LayoutUtils.inflate(
                        R.layout.layout_mb_chat_parlor,
                        parent
                    )
                )
            }
            else -> {
                return LayoutViewHolder(parent)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemInfo = itemInfoList[position]

        // Branches on the row's stored type; MEMBERS_HEADER, PADDING_BOTTOM and EMPTY rows show
        // static layouts and fall to the empty else.
        when (itemInfo.viewType) {
            RoomDetailItemType.TOPIC_NAME -> {
                (viewHolder as? MaskedBallTopicNameViewHolder)
                    ?.bindTopic(itemInfo.mbTopicName)
            }
            RoomDetailItemType.TOPIC_INFO -> {
                (viewHolder as? TopicInfoViewHolder)
                    ?.bind(itemInfo.isFold, itemInfo.mbTopicInfo)
            }
            RoomDetailItemType.MEMBER -> {
                (viewHolder as? MaskedBallMemberProfileViewHolder)
                    ?.bindMember(itemInfo.member!!, showSection = false, showMargin = false)
            }
            RoomDetailItemType.PARLOR -> {
                (viewHolder as? MaskedBallParlorViewHolder)
                    ?.updateView(itemInfo.mbParlorLite)
            }
            else -> {
            }
        }
    }

    enum class RoomDetailItemType {
        TOPIC_NAME,
        TOPIC_INFO,
        MEMBERS_HEADER,
        MEMBER,
        PARLOR,
        PADDING_BOTTOM,
        EMPTY;


        companion object {
            /**
             * Ordinals run from 0 to 6 in declaration order, so reordering the constants changes
             * the integers handed to RecyclerView; 7 or -1 returns null.
             */
            fun fromOrdinal(ordinal: Int): RoomDetailItemType? {
                if (ordinal in 0 until values().size) {
                    return values()[ordinal]
                }
                return null
            }
        }
    }

    /**
     * Holds one row: its type plus the single payload that type uses, with the other fields left
     * at their defaults.
     */
    private data class RoomDetailItemInfo(
        val viewType: RoomDetailItemType,
        val member: RoomMember? = null,
        val mbTopicName: MaskedBallTopicNameViewHolder.TopicInfo? = null,
        val mbTopicInfo: ProfileListViewHolder.ProfileInfo? = null,
        val isFold: Boolean = false,
        val mbParlorLite: MaskedBallParlorViewHolder.ParlorItem? = null
    )
}
