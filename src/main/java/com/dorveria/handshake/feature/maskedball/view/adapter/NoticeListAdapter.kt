/*
 * Builds notice rows from ChatSummaryData into a private list and serves them to a RecyclerView,
 * with one holder type per NoticeItemType. buildItemList runs at construction and again on each
 * refreshItems, which then redraws the whole list rather than patching single rows. Only chat rows
 * and the fixed entry row get data at bind time. The other holders receive just their layout and,
 * for some, the pageId.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.model.datahelper.ChatSummaryData
import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.feature.maskedball.view.viewholder.ChatSummaryViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallViewData
import com.dorveria.handshake.feature.maskedball.view.viewholder.NoticeBatchDeleteViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.NoticeFixedEntryViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.OpenNotificationViewHolder

class NoticeListAdapter(
        private val dataHelper: ChatSummaryData,
        private val pageId: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Rows in display order. getItemCount, getItemViewType and onBindViewHolder all index into it,
     * so it changes only through buildItemList, followed by a full notify in refreshItems.
     */
    private val itemInfoList = ArrayList<NoticeItemInfo>()

    init {
        buildItemList()
    }

    private fun buildItemList() {
        // Cleared first so a rebuild replaces rows instead of appending to them.
        itemInfoList.clear()

        val chatSummaries = dataHelper.chatSummaries
        val zhNotice = dataHelper.getZhNotice()

        // With no chats, no zhNotice and no greet count, the list is a single EMPTY row, and even
        // an unread notice gets no OPEN_NOTIFICATION row.
        if ((chatSummaries == null || chatSummaries.isEmpty())
                && zhNotice == null
                && dataHelper.getGreetUserNum() == null) {
            itemInfoList.add(NoticeItemInfo(NoticeItemType.EMPTY))
            return
        }

        if (dataHelper.hasUnreadNotice) {
            itemInfoList.add(NoticeItemInfo(NoticeItemType.OPEN_NOTIFICATION))
        }

        // Otherwise the fixed entry always appears below the optional OPEN_NOTIFICATION row. It
        // carries the three notice values even when some of them are null.
        itemInfoList.add(NoticeItemInfo(NoticeItemType.FIXED_ENTRY, null, MaskedBallViewData(
                zhNotice,
                dataHelper.getGreetUserNum(),
                dataHelper.friendTopicNotice)))

        // Example: three chats and no unread notice give five rows: FIXED_ENTRY, BATCH_DELETE and
        // three CHAT rows. No chats but an unread notice give OPEN_NOTIFICATION, FIXED_ENTRY and
        // EMPTY.
        if (chatSummaries != null && chatSummaries.isNotEmpty()) {
            itemInfoList.add(NoticeItemInfo(NoticeItemType.BATCH_DELETE))
            chatSummaries.forEach { chatSummary ->
                itemInfoList.add(NoticeItemInfo(NoticeItemType.CHAT, chatSummary))
            }
        } else {
            itemInfoList.add(NoticeItemInfo(NoticeItemType.EMPTY))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = itemInfoList[position]
        when (item.itemType) {
            NoticeItemType.CHAT -> {
                (holder as? ChatSummaryViewHolder)?.bind(item.chatSummary)
            }
            NoticeItemType.FIXED_ENTRY -> {
                (holder as? NoticeFixedEntryViewHolder)?.bind(item.fixedEntry)
            }
            else -> {}
        }
    }

    override fun getItemCount(): Int = itemInfoList.size

    /**
     * The enum ordinal is the view type, which onCreateViewHolder matches back to a holder.
     */
    override fun getItemViewType(position: Int): Int = itemInfoList[position].itemType.ordinal

    /**
     * Rebuilds from the helper's current data and redraws everything. The row list is rebuilt only
     * here and in init, so call this after the helper changes.
     */
    fun refreshItems() {
        buildItemList()
        notifyDataSetChanged()
    }

    /**
     * Unmatched types fall back to a LayoutViewHolder on the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            NoticeItemType.CHAT.ordinal -> ChatSummaryViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_item_chat_summary, parent), pageId)
            NoticeItemType.FIXED_ENTRY.ordinal -> NoticeFixedEntryViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_notice_fixed_entry, parent))
            NoticeItemType.EMPTY.ordinal -> LayoutViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_empty_notice, parent))
            NoticeItemType.OPEN_NOTIFICATION.ordinal -> OpenNotificationViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_open_notification, parent), pageId)
            NoticeItemType.BATCH_DELETE.ordinal -> NoticeBatchDeleteViewHolder(LayoutInflaterUtils.inflate3(R.layout.view_notice_batch_delete, parent), pageId)
            else -> LayoutViewHolder(parent)
        }
    }

    /**
     * Holds one row's type plus an optional chat or fixed-entry payload. Equality compares the
     * type and both payloads by value.
     */
    private class NoticeItemInfo(
            private val itemViewType: NoticeItemType,
            val chatSummary: ChatSummary? = null,
            val fixedEntry: MaskedBallViewData? = null
    ) {
        val itemType: NoticeItemType
            get() = itemViewType

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NoticeItemInfo) return false
            return itemViewType == other.itemViewType
                    && chatSummary == other.chatSummary
                    && fixedEntry == other.fixedEntry
        }

        /**
         * Combines the three fields with multiplier 31, counting null payloads as 0, so rows that
         * are equal also hash equally.
         */
        override fun hashCode(): Int = 31 * (31 * itemViewType.hashCode() + (chatSummary?.hashCode() ?: 0)) + (fixedEntry?.hashCode() ?: 0)

        override fun toString(): String = "ItemInfo(itemViewType=$itemViewType, chatSummary=$chatSummary, fixedEntry=$fixedEntry)"
    }

    /**
     * The ordinals are used directly as view types, so reordering these constants renumbers them.
     */
    enum class NoticeItemType {
        EMPTY,
        FIXED_ENTRY,
        BATCH_DELETE,
        CHAT,
        OPEN_NOTIFICATION
    }
}
