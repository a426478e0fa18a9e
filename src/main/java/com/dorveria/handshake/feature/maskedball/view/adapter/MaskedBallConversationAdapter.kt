/*
 * Lists chat summaries from the shared holder, or a single empty-state row when there are none.
 * The row list stays empty, so getItemCount is 0, until refresh() is first called. After that it
 * changes only on later refresh() calls. Each row's type ordinal is used as its view type, and
 * that number picks the layout in onCreateViewHolder. Only conversation rows receive data at bind
 * time.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.model.ChatSummaryStatus
import com.dorveria.handshake.feature.maskedball.model.datahelper.ChatSummaryHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ChatConversationViewHolder

/**
 * 会话列表的 Adapter
 */
internal class MaskedBallConversationAdapter(
        private val dataHelper: ChatSummaryHolder,
        private val itemWidth: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    private val items = mutableListOf<ItemInfo>()

    /**
     * Rebuilds from scratch on each call. A null or empty summary list gives exactly one EMPTY
     * row. Otherwise there is one CHAT_CONVERSATION row per summary, in the holder's order.
     */
    private fun buildItems() {
        items.clear()
        if (dataHelper.getChatSummaries().isNullOrEmpty()) {
            // 空态
            items.add(ItemInfo(ItemType.EMPTY))
        } else {
            // 正常展示会话列表
            dataHelper.getChatSummaries()?.forEach { chatSummary ->
                val chatting = chatSummary.friendId?.let {
                    // 已经在对话中的用户
                    dataHelper.isSelectedUser(it)
                } ?: false
                items.add(
                        ItemInfo(
                                ItemType.CHAT_CONVERSATION,
                                ChatSummaryStatus(
                                        chatting,
                                        chatSummary
                                )
                        )
                )
            }
        }
    }

    /**
     * The cast is checked, so a holder of another class is left unbound rather than throwing.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val itemInfo = items[position]
        when (itemInfo.type) {
            ItemType.CHAT_CONVERSATION -> {
                (holder as? ChatConversationViewHolder)?.bind(itemInfo.checkableChatNotice)
            }
            else -> {
                // 无需数据填充
            }
        }
    }

    /**
     * Rebuilds the rows before notifying, so the view reads the new count. Every row is redrawn,
     * even ones that did not change.
     */
    fun refresh() {
        buildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // For example, EMPTY gives 0 and CHAT_CONVERSATION gives 1. These must match the branches
        // in onCreateViewHolder.
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            // itemWidth is given to every conversation holder and is not used anywhere else here.
            ItemType.CHAT_CONVERSATION.ordinal -> ChatConversationViewHolder(
                    LayoutUtils.inflate(R.layout.masked_ball_chat_conversation_item, parent),
                    itemWidth
            )
            ItemType.EMPTY.ordinal -> LayoutViewHolder(
                    LayoutUtils.inflate(R.layout.chat_conversation_empty_view_item, parent)
            )
            else -> LayoutViewHolder(parent)
        }
    }

    /**
     * Two rows are equal when both their type and their status are equal. hashCode combines the
     * same two fields with the usual factor of 31, so the two methods stay consistent.
     */
    private class ItemInfo(
            val type: ItemType,
            val checkableChatNotice: ChatSummaryStatus? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is ItemInfo) return false

            if (type != other.type) return false
            if (checkableChatNotice != other.checkableChatNotice) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (checkableChatNotice?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ItemInfo(itemViewType=$type, checkableChatNotice=$checkableChatNotice)"
        }
    }

    enum class ItemType {
        EMPTY,
        CHAT_CONVERSATION
    }

}
