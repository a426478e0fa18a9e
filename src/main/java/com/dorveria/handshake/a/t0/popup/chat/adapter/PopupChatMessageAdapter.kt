/*
 * Turns the chat messages held in dataHelper into typed rows for a chat list. rebuildItems sorts
 * the message map's values with TimestampComparator, then classifies each message by sender and
 * content into a MessageType. The type's ordinal is the view type, which picks both the layout and
 * the holder class. Image rows also carry every image message in display order. refresh must be
 * called after the data helper changes, since rows are only rebuilt there and in init.
 */
package com.dorveria.handshake.a.t0.popup.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.feature.popup.view.datahelper.PopupChatDataHelper
import com.dorveria.handshake.feature.popup.view.viewholder.ImageMsgViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.LinkMsgViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.OtherTextViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.PopupMessageViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.PopupTextViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.SelfImgMsgViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.SelfTextViewHolder
import com.dorveria.handshake.feature.popup.view.viewholder.UserCardViewHolder
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * RecyclerView适配器
 */
class PopupChatMessageAdapter(
    private val dataHelper: PopupChatDataHelper,
    private val pageId:Int,
    private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>(), ItemHeightMonitor.TitleProvider {

    /**
     * Tag string passed to the text and image holders.
     */
    private val busTag = "bus"

    /**
     * Rows in display order; rebuilt from scratch on each refresh.
     */
    private val itemInfoList = ArrayList<ItemInfo>()


    /**
     * Builds rows up front so counts are valid before the first layout pass.
     */
    init {
        rebuildItems()
    }

    private fun rebuildItems() {
        itemInfoList.clear()
        val currentUser = EMClient.getInstance().currentUser
        // A null message map yields no rows. sortedWith is stable, so messages with equal
        // timestamps keep the map's value order.
        val result = dataHelper.messageMap?.values?.sortedWith(TimestampComparator(currentUser))
        // All image messages in sorted order, shared by every image row for both senders.
        val imageMsgList = result?.map {
            it.emMessage
        }?.filter {
            it.type == EMMessage.Type.IMAGE
        }
        result?.forEach {
            // Order of checks matters: system info wins over everything. For other senders the
            // captain check comes before the image check, so a captain's image message becomes
            // CAPTAIN_TEXT.
            if (it.isGkSysInfo) {
                itemInfoList.add(ItemInfo(MessageType.SYS_TEXT, it))
            } else if (it.isSelf) {
                if (it.isImageMessage) {
                    itemInfoList.add(ItemInfo(MessageType.SELF_IMG, it, imageMsgList))
                } else if (it.isStationAnswer()) {
                    itemInfoList.add(ItemInfo(MessageType.SELF_QUESTION_ANSWER, it))
                } else {
                    itemInfoList.add(ItemInfo(MessageType.SELF_TEXT, it))
                }
            } else {
                if (it.popupChatMember?.isCaptain() == true) {
                    itemInfoList.add(ItemInfo(MessageType.CAPTAIN_TEXT, it))
                } else if (it.isImageMessage) {
                    itemInfoList.add(ItemInfo(MessageType.FRIEND_IMG, it, imageMsgList))
                } else if (it.isStationAnswer()) {
                    itemInfoList.add(ItemInfo(MessageType.FRIEND_QUESTION_ANSWER, it))
                } else {
                    itemInfoList.add(ItemInfo(MessageType.FRIEND_TEXT, it))
                }
            }
        }
    }

    /**
     * Returns the row's message id, or null for an out-of-range position.
     */
    override fun titleAt(position: Int): String? {
        return itemInfoList.getOrNull(position)?.popupChatMessage?.emMessage?.msgId
    }

    /**
     * Rebuilds rows from the current data helper state, then redraws the whole list.
     */
    fun refresh() {
        rebuildItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int  = itemInfoList.size

    override fun getItemViewType(position: Int): Int = itemInfoList[position].itemViewType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // fromOrdinal returns null for an unknown view type, which falls to the plain
        // LayoutViewHolder.
        return when (MessageType.fromOrdinal(viewType)) {
            MessageType.SYS_TEXT -> PopupTextViewHolder(LayoutInflaterUtils.inflate(R.layout.item_popup_msg_sys_text, parent))
            MessageType.FRIEND_TEXT -> OtherTextViewHolder( LayoutInflaterUtils.inflate(R.layout.item_popup_msg_captain_text, parent), pageId, saAppViewScreenHelper, busTag)
            MessageType.CAPTAIN_TEXT -> SelfTextViewHolder( LayoutInflaterUtils.inflate(R.layout.item_popup_msg_captain_text, parent), pageId, saAppViewScreenHelper, busTag)
            MessageType.SELF_TEXT -> PopupMessageViewHolder( LayoutInflaterUtils.inflate(R.layout.item_popup_msg_self_text, parent), pageId, saAppViewScreenHelper, busTag)
            MessageType.FRIEND_IMG -> ImageMsgViewHolder( LayoutInflaterUtils.inflate(R.layout.item_popup_msg_friend_img, parent), pageId, busTag)
            MessageType.SELF_IMG -> SelfImgMsgViewHolder( LayoutInflaterUtils.inflate(R.layout.item_popup_msg_self_image, parent), pageId, busTag)
            MessageType.SELF_QUESTION_ANSWER -> UserCardViewHolder( LayoutInflaterUtils.inflate(R.layout.item_popup_chat_info_card, parent), pageId)
            MessageType.FRIEND_QUESTION_ANSWER -> LinkMsgViewHolder( LayoutInflaterUtils.inflate(R.layout.item_popup_msg_link, parent), pageId)
            else -> LayoutViewHolder(parent)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The type comes from the holder rather than the row. The as? casts give null on any
        // mismatch, so nothing is bound.
        val type = MessageType.fromOrdinal(viewHolder.itemViewType)
        val item = itemInfoList[position]
        when (type) {
            MessageType.SYS_TEXT -> (viewHolder as? PopupTextViewHolder)?.bindMessage(item.popupChatMessage)
            MessageType.FRIEND_TEXT -> (viewHolder as? OtherTextViewHolder)?.bind(item.popupChatMessage)
            MessageType.CAPTAIN_TEXT -> (viewHolder as? SelfTextViewHolder)?.bind(item.popupChatMessage)
            MessageType.SELF_TEXT -> (viewHolder as? PopupMessageViewHolder)?.bindMessage(item.popupChatMessage)
            MessageType.SELF_IMG -> (viewHolder as? SelfImgMsgViewHolder)?.bind(item.popupChatMessage, item.imageMessageList)
            MessageType.FRIEND_IMG -> (viewHolder as? ImageMsgViewHolder)?.bind(item.popupChatMessage, item.imageMessageList)
            MessageType.SELF_QUESTION_ANSWER -> (viewHolder as? UserCardViewHolder)?.bind(item.popupChatMessage)
            MessageType.FRIEND_QUESTION_ANSWER -> (viewHolder as? LinkMsgViewHolder)?.bind(item.popupChatMessage)
            else -> {}
        }
    }

    /**
     * Ordinals are used as view types, so inserting or reordering entries changes the ints that
     * getItemViewType and onCreateViewHolder exchange.
     */
    enum class MessageType {
        FRIEND_TEXT,
        FRIEND_IMG,
        CAPTAIN_TEXT,
        SELF_TEXT,
        SELF_IMG,
        SYS_TEXT,
        FRIEND_QUESTION_ANSWER,
        SELF_QUESTION_ANSWER;

        companion object {
            // Returns null for a view type that is not one of these entries.
            fun fromOrdinal(ordinal: Int): MessageType? {
                val types = values()
                // With eight entries, ordinal 7 gives SELF_QUESTION_ANSWER, while 8 or -1 give
                // null.
                return if (ordinal < 0 || types.size <= ordinal) null else types[ordinal]
            }
        }
    }
    /**
     * imageMessageList is set only for image rows.
     */
    private data class ItemInfo(val itemViewType: MessageType, val popupChatMessage: PopupChatMessage?, val imageMessageList: List<EMMessage>? = null)

    /**
     * Sorts ascending by the timestamp from getTimestamp.
     */
    class TimestampComparator(private val currentUser: String) : Comparator<PopupChatMessage> {
        // Own messages are ordered by local time, others by server time.
        fun getTimestamp(item: PopupChatMessage): Long {
            return if (item.emMessage.from == currentUser) {
                item.emMessage.localTime()
            } else {
                item.emMessage.msgTime
            }
        }

        override fun compare(a: PopupChatMessage, b: PopupChatMessage): Int {
            val at = getTimestamp(a)
            val bt = getTimestamp(b)
            // For at=100 and bt=250 the result is -1, so a sorts before b. Comparing instead of
            // subtracting avoids Long-to-Int overflow.
            return if (at < bt) -1 else if (at == bt) 0 else 1
        }
    }
}
