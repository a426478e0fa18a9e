/*
 * Lays out a blind-date room's audience strip as up to nine avatar items followed by one
 * audience-count item. updateItems builds the item list from audienceData and runs once from init.
 * Both holder callbacks map the view type back through ViewType.fromOrdinal to choose and fill a
 * holder, and pageId is passed to both holder kinds.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.adapter.BaseItemAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.blinddate.view.viewholder.AudienceAvatarViewHolder
import com.dorveria.handshake.feature.blinddate.view.viewholder.BlindDateAudienceCountViewHolder
import com.dorveria.handshake.board.data.BlindDateRoomInfo

/**
 * 盲约房
 * 成员adapter
 */
class AudienceAdapter(
        private val audienceData: BlindDateRoomInfo?,
        private var pageId: Int
) : BaseItemAdapter<AudienceAdapter.AudienceItem, BaseViewHolder>() {

    init {
        updateItems()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Avatar items are always added before the count item, so position doubles as the index
        // into audienceMemberList.
        ViewType.fromOrdinal(holder.itemViewType)?.let { viewType ->
            when (viewType) {
                ViewType.AUDIENCE_COUNT -> {
                    (holder as? BlindDateAudienceCountViewHolder)?.updateView(pageId)
                }
                ViewType.AUDIENCE_AVATAR -> {
                    (holder as? AudienceAvatarViewHolder)?.
                        bind(audienceData?.audienceMemberList?.get(position), position, pageId)
                }
                else -> {
                }
            }
        }
    }

    override fun updateItems() {
        items = mutableListOf<AudienceItem>().apply {

            //最多创建9个观众头像的item
            audienceData?.audienceMemberList?.forEachIndexed { index, paidApplication ->
                if (index < 9) {
                    add(AudienceItem(ViewType.AUDIENCE_AVATAR))
                }
            }

            //在增加观众总数
            if (!audienceData?.audienceMemberList.isNullOrEmpty()) {
                add(AudienceItem(ViewType.AUDIENCE_COUNT))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        ViewType.fromOrdinal(viewType)?.let { viewType ->
            when (viewType) {
                ViewType.AUDIENCE_COUNT -> {
                    return BlindDateAudienceCountViewHolder(LayoutUtils.inflate3(R.layout.item_audience_count, parent))
                }
                ViewType.AUDIENCE_AVATAR -> {
                    return AudienceAvatarViewHolder(LayoutUtils.inflate3(R.layout.item_seat_holder_bg, parent))
                }
                else -> {
                }
            }
        }
        // Reached when fromOrdinal returns null for an out-of-range view type.
        return LayoutViewHolder(parent)
    }

    enum class ViewType {
        AUDIENCE_AVATAR,
        AUDIENCE_COUNT;

        companion object {

            fun fromOrdinal(ordinal: Int): ViewType? {
                ViewType.values().apply {
                    // Any ordinal outside 0 until the number of constants, such as -1 or 2,
                    // returns null instead of throwing.
                    if (ordinal in 0..size - 1) {
                        return get(ordinal)
                    }
                    return null
                }
            }
        }
    }

    class AudienceItem(private val itemViewType: ViewType) : BaseItemAdapter.Item() {
        /**
         * The enum ordinal serves as the RecyclerView view type, so reordering ViewType changes
         * the ids that reach onCreateViewHolder.
         */
        override fun getViewType() = itemViewType.ordinal
    }

}
