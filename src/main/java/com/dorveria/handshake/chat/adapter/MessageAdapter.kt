/*
 * Builds the rows of a RecyclerView for one chat conversation loaded from the EMClient chat SDK,
 * and binds each row to a view holder chosen by message type and sender. loadMessages runs at
 * construction and on refresh. It sorts the conversation's messages and routes each one through
 * dispatchMessage to an append method, which picks a ViewType and a timestamp. markTimeStamps then
 * flags which rows show a time header. The ViewType ordinal is the integer RecyclerView hands back
 * to onCreateViewHolder and onBindViewHolder, and both map it back with fromIndex. Sender details
 * are looked up from the ProfileViewModel's tags and items on every bind, so they follow its
 * current state rather than its state at load time.
 */
package com.dorveria.handshake.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor.TitleProvider
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallGroupChatViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageImageReceivedViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageImageSentViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageTxtDefaultViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageTxtPlainViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageTxtReceivedViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageTxtSentViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageVoiceReceivedViewHolder
import com.dorveria.handshake.feature.studyroom.view.viewholder.StudyRoomMessageVoiceSentViewHolder
import com.dorveria.handshake.room.ProfileViewModel
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * A null or empty chatId, or no logged-in user, leaves the adapter with zero rows; pageId and
 * saAppViewScreenHelper are only forwarded to view holder constructors.
 */
class MessageAdapter
    (private val pageId: Int,
     private val chatId: String?,
     private val viewModel: ProfileViewModel,
     private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>(), TitleProvider {

    // Each constant's ordinal doubles as the RecyclerView view type; getViewType and fromIndex
    // both use the declaration order, so reordering constants changes the integers but keeps the
    // two directions consistent.
    enum class ViewType {
        MESSAGE_TEXT_LEFT,
        MESSAGE_TEXT_RIGHT,
        MESSAGE_VOICE_LEFT,
        MESSAGE_VOICE_RIGHT,
        MESSAGE_UNSUPPORTED_LEFT,
        MESSAGE_UNSUPPORTED_RIGHT,
        MESSAGE_TEXT_SYS_INFO,  // 系统通知
        MESSAGE_IMAGE_LEFT,     // 非本人发的图
        MESSAGE_IMAGE_RIGHT;    // 本人发的图

        companion object {
            /**
             * Inverse of MessageItem.getViewType: maps an ordinal back to its constant and returns
             * null for any index outside 0 until the constant count, for example 9 or -1 with the
             * nine constants declared here.
             */
            fun fromIndex(index: Int): ViewType? {
                val types = values()

                return if (0 <= index && index < types.size) {
                    types[index]
                } else {
                    null
                }
            }
        }
    }

    // One row in the list. Every append method sets message; messageInfo is set for text,
    // system-info and unsupported rows, and imageMessages only for image rows, which is what the
    // non-null assertions in onBindViewHolder rely on. showTime is var because markTimeStamps sets
    // it after all rows are built.
    class MessageItem(private val itemViewType: ViewType,
                      val message: EMMessage? = null,
                      var showTime: Boolean = false,
                      val timestamp: Long = 0L,
                      val messageInfo: ChatMessageWrapper? = null,
                      val imageMessages: List<EMMessage>? = null) {

        fun getViewType(): Int {
            return itemViewType.ordinal
        }
    }

    // Replaced as a whole by loadMessages and not modified after assignment; adapter positions
    // index into it directly.
    private var messageItems: List<MessageItem> = emptyList()

    // Loads synchronously during construction, so creating the adapter already reads from the chat
    // SDK.
    init {
        loadMessages()
    }

    // Rows sent by the current user take message.localTime() while received rows take
    // message.msgTime; voice, image and unsupported rows use the same split, and the chosen value
    // is what markTimeStamps compares.
    private fun appendText(message: EMMessage, tmpItems: MutableList<MessageItem>, currentUserId: String?, messageInfo: ChatMessageWrapper) {
        if (message.from == currentUserId) {
            tmpItems.add(MessageItem(ViewType.MESSAGE_TEXT_RIGHT, message, false, message.localTime(), messageInfo, null))
        } else {
            tmpItems.add(MessageItem(ViewType.MESSAGE_TEXT_LEFT, message, false, message.msgTime, messageInfo, null))
        }
    }

    private fun appendVoice(message: EMMessage, tmpItems: MutableList<MessageItem>, currentUserId: String?) {
        if (message.from == currentUserId) {
            tmpItems.add(MessageItem(ViewType.MESSAGE_VOICE_RIGHT, message, false, message.localTime(), null, null))
        } else {
            tmpItems.add(MessageItem(ViewType.MESSAGE_VOICE_LEFT, message, false, message.msgTime, null, null))
        }
    }

    // imageMessages is the conversation-wide list of image messages, and every image row gets the
    // same list object.
    private fun appendImage(message: EMMessage, tmpItems: MutableList<MessageItem>, currentUserId: String?, imageMessages: List<EMMessage>?) {
        if (message.from == currentUserId) {
            tmpItems.add(MessageItem(ViewType.MESSAGE_IMAGE_RIGHT, message, false, message.localTime(), null, imageMessages))
        } else {
            tmpItems.add(MessageItem(ViewType.MESSAGE_IMAGE_LEFT, message, false, message.msgTime, null, imageMessages))
        }
    }

    private fun appendUnsupported(message: EMMessage,
                                  tmpItems: MutableList<MessageItem>,
                                  currentUserId: String?) {
        // Unsupported rows are bound through messageInfo!!, so this builds a wrapper with no text
        // from the sender and the local time instead of leaving it null.
        val messageInfo = ChatMessageWrapper(message.from, "", message.localTime(), message.localTime())
        if (message.from == currentUserId) {
            tmpItems.add(MessageItem(ViewType.MESSAGE_UNSUPPORTED_RIGHT, message, false, message.localTime(), messageInfo, null))
        } else {
            tmpItems.add(MessageItem(ViewType.MESSAGE_UNSUPPORTED_LEFT, message, false, message.msgTime, messageInfo, null))
        }
    }

    // Rebuilds the rows from scratch: an empty list if no user is logged in or chatId is missing,
    // otherwise one row per conversation message in sorted order, followed by time-header marking.
    private fun loadMessages() {
        // recreate messageList.
        val tmpItems = ArrayList<MessageItem>()

        val currentUserId = EMClient.getInstance().currentUser
        val chatId = this.chatId
        if (!currentUserId.isNullOrEmpty() && !chatId.isNullOrEmpty()) {
            // Called on every load, before getConversation reads the conversation by chatId.
            EMClient.getInstance().chatManager().loadAllConversations()

            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            // A missing conversation leaves messages null and the row list empty; sorting uses a
            // MessageTimeComparator built with the current user id.
            val messages = conversation?.allMessages?.sortedWith(MessageTimeComparator(currentUserId))

            // 过滤出图片消息列表
            val imageMessages = messages?.filter { it.type == EMMessage.Type.IMAGE }

            // imageMessages was filtered from the already sorted list, so image rows receive the
            // conversation's images in display order.
            messages?.forEach {
                dispatchMessage(it, tmpItems, currentUserId, imageMessages)
            }
        }
        // mark timestamp
        markTimeStamps(tmpItems)
        // Assigned only after markTimeStamps has run, so the adapter holds a fully built list; the
        // view still needs notifyDataSetChanged, as refresh does.
        this.messageItems = tmpItems

    }

    private fun dispatchMessage(message: EMMessage,
                                tmpItems: MutableList<MessageItem>,
                                currentUserId: String?, imageMessages: List<EMMessage>?) {
        // TXT messages go through appendMessage for the extension and system-info checks, VOICE
        // and IMAGE get their own rows, and every other type becomes an unsupported row.
        when (message.type) {
            EMMessage.Type.TXT -> appendMessage(message, tmpItems, currentUserId)
            EMMessage.Type.VOICE -> appendVoice(message, tmpItems, currentUserId)
            EMMessage.Type.IMAGE -> appendImage(message, tmpItems, currentUserId, imageMessages)
            else -> appendUnsupported(message, tmpItems, currentUserId)
        }
    }

    // True when any entry in viewModel.items has a userInfo.emchatId equal to the sender; false
    // when items is null or nothing matches.
    private fun isFromPartner(message: EMMessage): Boolean {
        return viewModel.items?.firstOrNull {
            it?.userInfo?.emchatId == message.from
        } != null
    }

    // Text messages carrying an extension_type attribute become unsupported rows. Otherwise a
    // wrapper holding the body text is built, with null text if the body is not an
    // EMTextMessageBody. A gk_conference_op value of gk_sysinfo then makes a system-info row timed
    // by msgTime whatever the sender, and any other or absent value gives a normal left or right
    // text row.
    private fun appendMessage(message: EMMessage,
                              tmpItems: MutableList<MessageItem>,
                              currentUserId: String?) {

        val extensionType = message.getStringAttribute("extension_type", null)
        // 判断消息是否为扩展类型
        if (extensionType == null) {
            // 显示普通文本消息
            val attrMsg = (message.body) as? EMTextMessageBody
            val messageInfo = ChatMessageWrapper(conversationId = message.from,
                    text = attrMsg?.message,
                    reorderToTop = message.msgTime,
                    updateStatus = message.localTime(),
                    message = message)

            // 判断公聊消息展示类型
            val group_chat_op = message.getStringAttribute("gk_conference_op", null)
            if (group_chat_op != null) {
                when (group_chat_op) {
                    "gk_sysinfo"  //展示系统消息类型
                    ->
                        tmpItems.add(MessageItem(ViewType.MESSAGE_TEXT_SYS_INFO, message, false, message.msgTime, messageInfo, null))
                    else -> {
                        // 显示普通文本消息
                        appendText(message, tmpItems, currentUserId, messageInfo)
                    }
                }

            } else { // 显示普通文本消息
                appendText(message, tmpItems, currentUserId, messageInfo)
            }

        } else { // 显示不支持的消息类型
            appendUnsupported(message, tmpItems, currentUserId)
        }
    }

    // Returns the enum ordinal stored in the row; onCreateViewHolder receives this value back as
    // viewType.
    override fun getItemViewType(position: Int): Int {
        return  messageItems[position].getViewType();
    }

    // Returns the avatar of the first tags member whose emchatId matches the sender, falling back
    // to viewModel.items and then to null.
    private fun getSenderName(message: EMMessage): String? {
        val member = viewModel.tags?.find { value ->  value?.userInfo?.emchatId == message.from}
        member?.userInfo?.avatar?.let {
            return it
        }
        val member2 = viewModel.items?.find { value ->  value?.userInfo?.emchatId == message.from}
        member2?.userInfo?.avatar?.let {
            return it
        }
        return null
    }

    // Same two-step lookup as getSenderName, tags before items, but returns the member's nickname.
    private fun getSenderTitle(message: EMMessage): String? {
        val member = viewModel.tags?.find { value ->  value?.userInfo?.emchatId == message.from}
        member?.userInfo?.nickname?.let {
            return it
        }
        val member2 = viewModel.items?.find { value ->  value?.userInfo?.emchatId == message.from}
        member2?.userInfo?.nickname?.let {
            return it
        }
        return null
    }

    // Same two-step lookup again, but returns the member's userId.
    private fun getSenderAvatar(message: EMMessage): String? {
        val member = viewModel.tags?.find { value ->  value?.userInfo?.emchatId == message.from}
        member?.userId?.let {
            return it
        }
        val member2 = viewModel.items?.find { value ->  value?.userInfo?.emchatId == message.from}
        member2?.userId?.let {
            return it
        }
        return null
    }

    // Inflates the layout for each ViewType and wraps it in its holder; unsupported rows reuse the
    // received and sent text layouts with different holder classes.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemViewType = ViewType.fromIndex(viewType)
        itemViewType?.let {
            when (it) {
                MessageAdapter.ViewType.MESSAGE_TEXT_LEFT -> {
                    return StudyRoomMessageTxtReceivedViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_txt_received, parent), saAppViewScreenHelper, pageId)
                }
                MessageAdapter.ViewType.MESSAGE_TEXT_RIGHT -> {
                    return StudyRoomMessageTxtSentViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_txt_sent, parent), saAppViewScreenHelper, pageId)
                }
                MessageAdapter.ViewType.MESSAGE_VOICE_LEFT -> {
                    return StudyRoomMessageVoiceReceivedViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_voice_received, parent), pageId)
                }
                MessageAdapter.ViewType.MESSAGE_VOICE_RIGHT -> {
                    return StudyRoomMessageVoiceSentViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_voice_sent, parent), pageId)
                }
                MessageAdapter.ViewType.MESSAGE_UNSUPPORTED_LEFT -> {
                    return StudyRoomMessageTxtDefaultViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_txt_received, parent), saAppViewScreenHelper)
                }
                MessageAdapter.ViewType.MESSAGE_UNSUPPORTED_RIGHT -> {
                    return StudyRoomMessageTxtPlainViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_txt_sent, parent), saAppViewScreenHelper)
                }
                MessageAdapter.ViewType.MESSAGE_TEXT_SYS_INFO -> {
                    return MaskedBallGroupChatViewHolder(LayoutUtils.inflate3(R.layout.innerroom_general_item, parent))
                }
                MessageAdapter.ViewType.MESSAGE_IMAGE_LEFT -> {
                    return StudyRoomMessageImageReceivedViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_image_received, parent), pageId)
                }
                MessageAdapter.ViewType.MESSAGE_IMAGE_RIGHT -> {
                    return StudyRoomMessageImageSentViewHolder(LayoutUtils.inflate3(R.layout.item_studyroom_chat_message_image_sent, parent), pageId)
                }
            }
        }
        // Reached only when fromIndex returns null; onBindViewHolder then binds nothing for this
        // holder.
        return LayoutViewHolder(parent)
    }

    // Reads the type from the holder rather than the row; the two match because RecyclerView
    // created the holder from getItemViewType for this position. Each cast uses as?, so a holder
    // of another class is skipped without binding.
    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val itemViewType = ViewType.fromIndex(viewHolder.itemViewType)
        val messageItem = getItem(position)
        itemViewType?.let {
            when (it) {
                MessageAdapter.ViewType.MESSAGE_TEXT_LEFT -> {
                    val holder = viewHolder as? StudyRoomMessageTxtReceivedViewHolder
                    // Received text rows pass every sender lookup and true, while sent rows pass
                    // null for partner, title and avatar and false; showTime, timestamp and
                    // viewModel.hasItemInTags go to both.
                    holder?.updateView(messageItem.messageInfo!!,
                            messageItem.message?.let { getSenderName(it) },
                            messageItem.message?.let { isFromPartner(it) },
                            messageItem.message?.let { getSenderTitle(it) },
                            messageItem.message?.let { getSenderAvatar(it) },
                            true,
                            false,
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags)
                }
                MessageAdapter.ViewType.MESSAGE_TEXT_RIGHT -> {
                    val holder = viewHolder as? StudyRoomMessageTxtSentViewHolder
                    holder?.updateView(messageItem.messageInfo!!,
                            messageItem.message?.let { getSenderName(it) },
                            null,
                            null,
                            null,
                            false,
                            false,
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags)
                }
                MessageAdapter.ViewType.MESSAGE_VOICE_LEFT -> {
                    val holder = viewHolder as? StudyRoomMessageVoiceReceivedViewHolder
                    // Voice rows take the raw message instead of a wrapper and also receive
                    // viewModel.title.
                    holder?.updateView(messageItem.message!!,
                            getSenderName(messageItem.message),
                            isFromPartner(messageItem.message),
                            getSenderTitle(messageItem.message),
                            getSenderAvatar(messageItem.message),
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags,
                            viewModel.title)
                }
                MessageAdapter.ViewType.MESSAGE_VOICE_RIGHT -> {
                    val holder = viewHolder as? StudyRoomMessageVoiceSentViewHolder
                    holder?.updateView(messageItem.message!!,
                            getSenderName(messageItem.message),
                            null,
                            null,
                            null,
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags,
                            viewModel.title
                    )
                }
                MessageAdapter.ViewType.MESSAGE_UNSUPPORTED_LEFT -> {
                    val holder = viewHolder as? StudyRoomMessageTxtDefaultViewHolder
                    holder?.updateView(messageItem.messageInfo!!,
                            messageItem.message?.let { getSenderName(it) },
                            messageItem.message?.let { isFromPartner(it) },
                            messageItem.message?.let { getSenderTitle(it) },
                            messageItem.message?.let { getSenderAvatar(it) },
                            true,
                            false,
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags)
                }
                MessageAdapter.ViewType.MESSAGE_UNSUPPORTED_RIGHT -> {
                    val holder = viewHolder as? StudyRoomMessageTxtPlainViewHolder
                    holder?.updateView(messageItem.messageInfo!!,
                            messageItem.message?.let { getSenderName(it) },
                            null,
                            null,
                            null,
                            false,
                            false,
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags)
                }
                MessageAdapter.ViewType.MESSAGE_TEXT_SYS_INFO -> {
                    val holder = viewHolder as? MaskedBallGroupChatViewHolder
                    // System-info rows need only the wrapper and the time-header data, with no
                    // sender lookup.
                    holder?.bindGroupChat(messageItem.messageInfo!!,
                            messageItem.showTime,
                            messageItem.timestamp)
                }
                MessageAdapter.ViewType.MESSAGE_IMAGE_LEFT -> {
                    val holder = viewHolder as? StudyRoomMessageImageReceivedViewHolder
                    // Image rows also receive the shared list of all image messages in the
                    // conversation.
                    holder?.updateView(messageItem.message!!,
                            getSenderName(messageItem.message),
                            isFromPartner(messageItem.message),
                            getSenderTitle(messageItem.message),
                            getSenderAvatar(messageItem.message),
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags,
                            messageItem.imageMessages)
                }
                MessageAdapter.ViewType.MESSAGE_IMAGE_RIGHT -> {
                    val holder = viewHolder as? StudyRoomMessageImageSentViewHolder
                    holder?.updateView(messageItem.message!!,
                            getSenderName(messageItem.message),
                            null,
                            null,
                            null,
                            messageItem.showTime,
                            messageItem.timestamp,
                            viewModel.hasItemInTags,
                            messageItem.imageMessages)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return messageItems.size
    }

    // Marks a row to show its time when at least five minutes (300000 ms) have passed since the
    // last marked row, and moves the anchor only on marked rows. Example: timestamps 1000000,
    // 1200000 and 1400000 give true (anchor 0), false (200000 after 1000000) and true (400000).
    // Because the anchor starts at 0, the first row shows its time whenever its timestamp is at
    // least 300000.
    private fun markTimeStamps(messageItems: List<MessageItem>) {
        var lastMsgItem = 0L
        val timeInterval = 5 * 60 * 1000

        for (msgItem in messageItems) {
            if (msgItem.timestamp - lastMsgItem >= timeInterval) {
                msgItem.showTime = true
                lastMsgItem = msgItem.timestamp
            } else {
                msgItem.showTime = false
            }
        }
    }

    // Reloads from the SDK on the calling thread and redraws every row, with no per-item change
    // notifications.
    fun refresh() {
        loadMessages()
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): MessageItem {
        return messageItems[position]
    }

    // Gives TitleProvider the row's message id; returns null for an out-of-range position or a row
    // without a message.
    override fun titleAt(position: Int): String? {
        val msg = messageItems.getOrNull(position)
        return msg?.message?.msgId
    }
}
