/*
 * Shows the text messages of one chat conversation as a RecyclerView list with three row kinds:
 * the current user's messages, other senders' messages and system notices. loadMessages reads the
 * conversation through the EMClient chat manager. It turns each text message into a MessageItem
 * tagged with a MessageType and swaps the finished list into items. This runs once at construction
 * and again on refresh. A MessageType's ordinal is the row's view type, which fromOrdinal maps
 * back when holders are created and bound, and bind data for the member rows comes from
 * chatRoomState.
 */
package com.dorveria.handshake.chat.switchmap

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.MineMessageViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.OtherMessageViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.TxtMessageViewHolder
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.partyroom.detail.PartyRoomDetail
import com.dorveria.handshake.tracking.SensorsEventParams

class MessageAdapter constructor(
        private val conversationId: String?,
        private val chatRoomState: PartyRoomDetail?,
        private val saAppViewScreenHelper: SensorsEventParams,
        private val pageId: Int)
    : RecyclerView.Adapter<BaseViewHolder>(), ItemHeightMonitor.TitleProvider {

    // Enum Type
    enum class MessageType {

        MESSAGE_TEXT_LEFT, MESSAGE_TEXT_RIGHT, MESSAGE_TEXT_SYS_INFO;

        companion object {
            /**
             * Returns null for any ordinal outside the constant range instead of throwing; with
             * three constants, 2 gives MESSAGE_TEXT_SYS_INFO while 3 or -1 give null.
             */
            fun fromOrdinal(typeOrdinal: Int): MessageType? {
                val all = values()
                val length = all.size
                return if (typeOrdinal < 0 || length <= typeOrdinal) {
                    null
                } else {
                    all[typeOrdinal]
                }

            }
        }
    }

    class MessageItem(
            private val itemViewType: MessageType,
            val message: ChatMessageWrapper) {
        val viewType: Int
            get() = itemViewType.ordinal
    }

    /**
     * Replaced as a whole by loadMessages, never edited in place, so any reader sees either the
     * old or the new full list.
     */
    private var items: List<MessageItem> = emptyList()

    init {
        loadMessages()
    }

    private fun loadMessages() {
        val _items = mutableListOf<MessageItem>()
        // Without a chat room state, or before its message list has been refreshed, no messages
        // are read and the list ends up empty.
        if (chatRoomState?.haveRefreshedMessageList == true) {
            // Loads the stored conversations into the chat manager before the lookup below; if the
            // conversation is still not found, the list stays empty.
            EMClient.getInstance().chatManager().loadAllConversations()
            val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
            val currentUser = EMClient.getInstance().currentUser
            if (conversation != null) {
                val messages = conversation.allMessages
                if (messages != null) {
                    for (message in messages) {
                        // Only text messages produce rows; a null entry or any other message type
                        // is skipped.
                        when(message?.type) {
                            EMMessage.Type.TXT -> {
                                // text is null when the body is not an EMTextMessageBody; the raw
                                // message is kept as well for the holders to read.
                                val data = ChatMessageWrapper(
                                        conversationId = message.from,
                                        text = (message.body as? EMTextMessageBody)?.message,
                                        message = message
                                )
                                // A plain chat message has no conference op attribute, so the null
                                // default is what sends it to a left or right row.
                                val eventType = message.getStringAttribute("gk_conference_op", null)
                                // messages with any other conference op are not shown
                                when(eventType) {
                                    null -> {
                                        if (message.from == currentUser) {
                                            _items.add(MessageItem(MessageType.MESSAGE_TEXT_RIGHT, data))
                                        } else {
                                            _items.add(MessageItem(MessageType.MESSAGE_TEXT_LEFT, data))
                                        }
                                    }
                                    "gk_sysinfo" -> _items.add(MessageItem(MessageType.MESSAGE_TEXT_SYS_INFO, data))
                                }
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }
        // Callers other than the constructor must still notify the adapter after this, which
        // refresh does.
        items = _items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * getOrNull makes an out-of-range position return null instead of throwing; otherwise the
     * result is the underlying message's msgId, or null if any link on the way is null.
     */
    override fun titleAt(position: Int): String? {
        val item = items.getOrNull(position)
        return item?.message?.message?.msgId
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // A view type that fromOrdinal cannot map falls back to a plain LayoutViewHolder, which
        // onBindViewHolder then leaves unbound.
        when (MessageType.fromOrdinal(viewType)) {
            MessageType.MESSAGE_TEXT_LEFT -> return MineMessageViewHolder(LayoutUtils.inflate3(R.layout.item_chat_room_txt_left, parent), saAppViewScreenHelper, pageId)
            MessageType.MESSAGE_TEXT_RIGHT -> return OtherMessageViewHolder(LayoutUtils.inflate3(R.layout.item_chat_room_txt_right, parent), saAppViewScreenHelper, pageId)
            MessageType.MESSAGE_TEXT_SYS_INFO -> return TxtMessageViewHolder(LayoutUtils.inflate3(R.layout.item_chat_room_txt_sys_info, parent))
            else -> return LayoutViewHolder(parent)
        }
    }

    private fun getItem(position: Int): MessageItem = items[position]

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val type = MessageType.fromOrdinal(viewHolder.itemViewType)
        val item = getItem(position)
        // Each branch uses a safe cast, so a holder of an unexpected class is skipped instead of
        // crashing; a null chatRoomState passes null maps and a null topic id.
        when (type) {
            MessageType.MESSAGE_TEXT_LEFT ->
                (viewHolder as? MineMessageViewHolder)?.bindPartyMessage(
                        item.message,
                        chatRoomState?.memberLiteMap,
                        chatRoomState?.chatCaptainMap,
                        chatRoomState?.applicationDetail?.topic?.id
                )
            MessageType.MESSAGE_TEXT_RIGHT ->
                (viewHolder as? OtherMessageViewHolder)?.bindPartyMessage(
                        item.message,
                        chatRoomState?.memberLiteMap,
                        chatRoomState?.chatCaptainMap,
                        chatRoomState?.applicationDetail?.topic?.id
                )
            MessageType.MESSAGE_TEXT_SYS_INFO ->
                (viewHolder as? TxtMessageViewHolder)?.bindMessage(item.message)
            else -> Unit
        }
    }

    /**
     * Rebuilds the whole list and redraws every row, with no per-item change notifications.
     */
    fun refresh() {
        loadMessages()
        notifyDataSetChanged()
    }
}
