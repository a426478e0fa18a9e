/*
 * Turns the stored messages of one chat conversation into a flat list of rows and shows each row
 * in a RecyclerView, with a holder chosen by its MessageType. loadMessages runs at construction
 * and on refresh. It leaves the list empty until the room state reports a refreshed message list.
 * Otherwise it sorts the conversation's messages, routes each one through addMessageByType into
 * text, system or image rows, and replaces items in a single assignment. getItemViewType hands out
 * the row's MessageType ordinal, which onCreateViewHolder and onBindViewHolder map back through
 * fromOrdinal. Binding reads member maps and room and topic ids from the shared RoomState at bind
 * time, so rows show its current values rather than those at load.
 */
package com.dorveria.handshake.groupchat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.GroupChatTextViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.MineMessageViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.OtherMessageViewHolder
import com.dorveria.handshake.feature.groupchat.view.viewholder.TxtMessageViewHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.MessageTimeComparator
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor.TitleProvider
import com.dorveria.handshake.feature.maskedball.view.viewholder.ChatImageNameViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallBorderedImageViewHolder
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * 消息列表适配器
 * 用于展示群聊中的聊天消息列表，支持文本和图片消息的不同类型展示
 * 
 * @property pageId 页面 hashId
 * @property conversationId 会话ID，用于标识消息所属的会话
 * @property chatState 聊天室状态，包含成员信息等
 * @property saAppViewScreenHelper 埋点辅助类
 */
class MessageAdapter(
    private val pageId: Int,
    private val conversationId: String?,
    private val chatState: RoomState?,
    private val saAppViewScreenHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>(), TitleProvider {
    // 列表项
    class ChatItem(
        private val itemViewType: MessageType,
        val data: ChatMessageWrapper? = null,
        val message: EMMessage? = null,
        val images: List<EMMessage>? = null,
    ) {
        /**
         * Exposes only the ordinal so getItemViewType can give RecyclerView an Int; fromOrdinal
         * turns it back, which ties view types to the declaration order of MessageType.
         */
        fun viewTypeOrdinal(): Int = itemViewType.ordinal
    }
    companion object {
    }

    // 定义消息类型枚举
    enum class MessageType{
        MESSAGE_TEXT_LEFT,        // 左侧文本消息
        MESSAGE_TEXT_RIGHT,       // 右侧文本消息
        MESSAGE_TEXT_SYS_INFO,    // 系统信息
        MESSAGE_TEXT_SYS_INFO_LIKE,  // 点赞信息
        MESSAGE_TEXT_SYS_INFO_GIFT,  // 礼物信息
        MESSAGE_IMAGE_LEFT,       // 左侧图片消息
        MESSAGE_IMAGE_RIGHT;      // 右侧图片消息

        companion object {
            /**
             * Maps a view-type Int back to its entry; getOrNull gives null for any index outside
             * 0..6, such as -1 or 7, and the adapter's when blocks send null to their else branch.
             */
            fun fromOrdinal(index: Int): MessageType? {
                return values().getOrNull(index)
            }
        }
    }

    // 消息列表项
    private var items: List<ChatItem> = emptyList()

    /**
     * Runs after the items initializer because it is declared below it, so the list built here is
     * the one kept; moving this block above items would let emptyList() overwrite the loaded rows.
     */
    init {
        loadMessages()
    }

    // 添加文本消息，根据发送者不同显示在不同位置
    private fun addTextMessage(
        emMessage: EMMessage,
        currentUser: String,
        chatItems: MutableList<ChatItem>,
        chatMessageWrapper: ChatMessageWrapper
    ) {
        if (emMessage.from == currentUser) {
            // 自己发送的消息显示在右侧
            chatItems.add(
                ChatItem(
                    MessageType.MESSAGE_TEXT_RIGHT,
                    chatMessageWrapper,
                    emMessage
                )
            )
        } else {
            // 他人发送的消息显示在左侧
            chatItems.add(
                ChatItem(
                    MessageType.MESSAGE_TEXT_LEFT,
                    chatMessageWrapper,
                    emMessage
                )
            )
        }
    }

    // 根据消息操作类型添加不同类型的消息
    private fun addMessageByType(
        emMessage: EMMessage,
        chatItems: MutableList<ChatItem>,
        currentUser: String,
        imageMessages: List<EMMessage>?
    ) {
        // Only TXT and IMAGE messages produce rows; a message of any other type falls through both
        // branches and is left out of the list.
        if (emMessage.type == EMMessage.Type.TXT) {
            // A safe cast, so a text message whose body is not an EMTextMessageBody yields a
            // wrapper with null text.
            val body = emMessage.body as? EMTextMessageBody
            val chatMessageWrapper = ChatMessageWrapper(
                emMessage.from,
                body?.message,
                message = emMessage
            )
            // The conference-operation attribute picks the row kind: absent (null default) means
            // an ordinary chat text, and a recognised value means a system-style row.
            val operation = emMessage.getStringAttribute("gk_conference_op", null)
            if (operation == null) {
                addTextMessage(emMessage, currentUser, chatItems, chatMessageWrapper)
            } else {
                // This when has no else branch, so an operation value other than the three below
                // adds no row and the message is dropped.
                when (operation) {
                    // 提问消息
                    "gk_question" -> {
                        // Questions use the default MESSAGE_TEXT_SYS_INFO type of
                        // addSystemMessage.
                        addSystemMessage(chatMessageWrapper, chatItems)
                    }

                    "gk_like" -> {
                        // 点赞消息
                        addSystemMessage(chatMessageWrapper, chatItems, MessageType.MESSAGE_TEXT_SYS_INFO_LIKE)
                    }

                    "gk_sysinfo" -> {
                        // 判断是否是礼物消息，是的话，去掉提示文本
                        val isGift = emMessage.getBooleanAttribute("gk_is_gift", false)
                        // 去掉“升级到最新版本，享受华丽投喂特效”提示
                        if (isGift) {
                            // A literal, case-sensitive replace rather than a regex, so the
                            // parentheses are matched as characters; text without that exact
                            // substring stays unchanged, and if the whole text is that substring
                            // the result is empty and addSystemMessage then drops the row.
                            val realText = chatMessageWrapper.text?.replace(
                                "(\u5347\u7ea7\u5230\u6700\u65b0\u7248\u672c\uff0c\u4eab\u53d7\u534e\u4e3d\u6295\u5582\u7279\u6548)",
                                "",
                                false
                            )
                            // Writes back into the wrapper, which is the same object stored in the
                            // row added below.
                            chatMessageWrapper.text = realText
                        }
                        // 系统消息
                        addSystemMessage(
                            chatMessageWrapper,
                            chatItems,
                            if (isGift) MessageType.MESSAGE_TEXT_SYS_INFO_GIFT else MessageType.MESSAGE_TEXT_SYS_INFO)
                    }
                }
            }
        } else if (emMessage.type == EMMessage.Type.IMAGE) {
            // 图片消息
            addImageMessage(emMessage, chatItems, currentUser, imageMessages)
        }
    }

    // 加载消息列表
    private fun loadMessages(){
        var chatItems: MutableList<ChatItem> = mutableListOf()

        // 状态不满足时使用空列表
        if (chatState?.haveRefreshedMessageList != true) {
            // With a null chatState or a message list not yet refreshed, the adapter shows no rows
            // at all.
            items = chatItems
            return
        }
        // Loads the SDK's stored conversations into memory before this one is looked up by id.
        EMClient.getInstance().chatManager().loadAllConversations()
        val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
        val currentUser = EMClient.getInstance().currentUser
        // 按时间排序
        val allMessages = conversation?.allMessages?.sortedWith(MessageTimeComparator(currentUser))
        // Filtered from the already sorted list, so images keep that order, and this one list is
        // shared by reference by every image row; for example, messages [text A, image B, image C]
        // give every image row images = [B, C].
        val allImages = allMessages?.filter { it.type == EMMessage.Type.IMAGE }

        // 遍历消息列表并添加消息
        allMessages?.forEach {
            // Appends zero or one row per message in sorted order, so row positions follow the
            // comparator's order.
            addMessageByType(it, chatItems, currentUser, allImages)
        }
        // Assigned only after the loop finishes, so the adapter never exposes a half-built list.
        items = chatItems
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // This ordinal is what onCreateViewHolder receives as viewType, so both sides stay in step
        // as long as they use the same MessageType.
        return items[position].viewTypeOrdinal()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // A null itemType, from a viewType outside the enum, reaches the else branch and then the
        // generic LayoutViewHolder below.
        val itemType = MessageType.fromOrdinal(viewType)
        when (itemType) {
            MessageType.MESSAGE_TEXT_LEFT -> {
                val view = LayoutUtils.inflate3(R.layout.item_room_text_left, parent)
                // Left-side text rows use MineMessageViewHolder; onBindViewHolder checks for this
                // same class, so changing one side without the other leaves the row unbound.
                return MineMessageViewHolder(view, saAppViewScreenHelper, pageId)
            }

            MessageType.MESSAGE_TEXT_RIGHT -> {
                val view = LayoutUtils.inflate3(R.layout.item_room_text_right, parent)
                // Right-side text rows use OtherMessageViewHolder, which is matched by the same
                // kind of is check in onBindViewHolder.
                return OtherMessageViewHolder(view, saAppViewScreenHelper, pageId)
            }

            MessageType.MESSAGE_IMAGE_LEFT -> {
                val view = LayoutUtils.inflate3(R.layout.item_room_image_left, parent)
                return ChatImageNameViewHolder(view, pageId, true, saAppViewScreenHelper)
            }

            MessageType.MESSAGE_IMAGE_RIGHT -> {
                val view = LayoutUtils.inflate3(R.layout.item_room_image_right, parent)
                return MaskedBallBorderedImageViewHolder(view, pageId, true, saAppViewScreenHelper)
            }

            MessageType.MESSAGE_TEXT_SYS_INFO -> {
                val view = LayoutUtils.inflate3(R.layout.item_room_info, parent)
                return TxtMessageViewHolder(view)
            }

            // All three system types share TxtMessageViewHolder; only the like row gets pageId
            // here and the member maps when bound.
            MessageType.MESSAGE_TEXT_SYS_INFO_LIKE -> {
                val view = LayoutUtils.inflate3(R.layout.item_room_like_info, parent)
                return TxtMessageViewHolder(view, pageId)
            }

            MessageType.MESSAGE_TEXT_SYS_INFO_GIFT -> {
                val view = LayoutUtils.inflate3(R.layout.item_room_gift_info, parent)
                return TxtMessageViewHolder(view)
            }
            else -> {}
        }
        // Fallback holder for view types not handled above; the else branch of onBindViewHolder
        // leaves it unbound.
        return LayoutViewHolder(parent)
    }

    /**
     * 添加系统消息（提问、点赞、系统通知）
     */
    private fun addSystemMessage(
        chatMessageWrapper: ChatMessageWrapper,
        chatItems: MutableList<ChatItem>,
        messageType: MessageType = MessageType.MESSAGE_TEXT_SYS_INFO  // 默认为系统信息类型
    ) {
        // Rows with null or empty text are skipped, so the list can be shorter than the message
        // count.
        if (chatMessageWrapper.text.isNullOrEmpty()) {
            return
        }
        // Uses the wrapper's own message reference, which addMessageByType set to the same
        // EMMessage.
        chatItems.add(
            ChatItem(
                messageType,
                chatMessageWrapper,
                chatMessageWrapper.message
            )
        )
    }

    /**
     * 添加图片消息，根据发送者不同显示在不同位置
     */
    private fun addImageMessage(
        emMessage: EMMessage,
        chatItems: MutableList<ChatItem>,
        currentUser: String,
        imageMessages: List<EMMessage>?
    ) {
        // Image rows carry no wrapper, only the raw message and the shared image list; binding
        // reads message, never data, for these types.
        if (emMessage.from == currentUser) {
            chatItems.add(
                ChatItem(
                    MessageType.MESSAGE_IMAGE_RIGHT,
                    message = emMessage,
                    images = imageMessages
                )
            )
        } else {
            chatItems.add(
                ChatItem(
                    MessageType.MESSAGE_IMAGE_LEFT,
                    message = emMessage,
                    images = imageMessages
                )
            )
        }
    }

    /**
     * 刷新消息列表
     */
    fun refresh() {
        // Rebuilds items from the SDK and the current chatState, then signals that everything
        // changed, so every visible row is rebound.
        loadMessages()
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): ChatItem{
        // Unlike titleAt, this throws for a position outside items.
        return items[position]
    }

    override fun titleAt(position: Int): String? {
        // getOrNull makes an out-of-range position return null instead of throwing; text, system
        // and image rows all return their EMMessage's msgId.
        val item = items.getOrNull(position)
        return item?.message?.msgId
    }

    /**
     * 绑定ViewHolder数据
     * 根据不同的消息类型，使用对应的ViewHolder进行数据绑定
     */
    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        // The holder's own view type drives the branch, and each branch also checks the holder's
        // class, so a holder of an unexpected class is left unbound rather than failing.
        val viewType = MessageType.fromOrdinal(viewHolder.itemViewType)
        val chatItem = getItem(position)
        when (viewType) {
            // 绑定文本消息
            MessageType.MESSAGE_TEXT_LEFT -> {
                if (viewHolder is MineMessageViewHolder) {
                    // Holds by construction: addTextMessage always stores a wrapper in text rows.
                    val dataToUse = chatItem.data!!
                    // These profile maps and ids are read from chatState at each bind and are null
                    // when chatState is null.
                    val singerProfiles = chatState?.memberProfileMap
                    val listenerProfiles = chatState?.radioMemberProfileMap
                    val captainLabels = chatState?.chatCaptainMap
                    val crowdId = chatState?.roomDetail?.room?.id
                    val channelName = chatState?.roomDetail?.topic?.id
                    // A null chatState counts as not eligible; only the left-side text row passes
                    // this flag.
                    val isCardSpeakEligible = chatState?.isCardSpeakEligible() ?: false
                    viewHolder.bindTextMessage(
                        dataToUse,
                        singerProfiles,
                        listenerProfiles,
                        captainLabels,
                        crowdId,
                        channelName,
                        isCardSpeakEligible
                    )
                }
            }
            MessageType.MESSAGE_TEXT_RIGHT -> {
                if (viewHolder is OtherMessageViewHolder) {
                    val dataToUse = chatItem.data!!
                    val singerProfiles = chatState?.memberProfileMap
                    val listenerProfiles = chatState?.radioMemberProfileMap
                    val captainLabels = chatState?.chatCaptainMap
                    val crowdId = chatState?.roomDetail?.room?.id
                    val channelName = chatState?.roomDetail?.topic?.id

                    viewHolder.bindTextMessage(
                        dataToUse,
                        singerProfiles,
                        listenerProfiles,
                        captainLabels,
                        crowdId,
                        channelName
                    )
                }
            }
            // Plain system and gift rows bind only the wrapper, while the like row below also gets
            // the member maps.
            MessageType.MESSAGE_TEXT_SYS_INFO, MessageType.MESSAGE_TEXT_SYS_INFO_GIFT -> {
                if (viewHolder is TxtMessageViewHolder) {
                    val dataToUse = chatItem.data!!
                    viewHolder.bindMessage(dataToUse)
                }
            }
            MessageType.MESSAGE_TEXT_SYS_INFO_LIKE -> {
                if (viewHolder is TxtMessageViewHolder) {
                    val dataToUse = chatItem.data!!
                    viewHolder.bindMessageWithUsers(
                        dataToUse,
                        chatState?.memberProfileMap,
                        chatState?.radioMemberProfileMap,
                        chatState?.chatCaptainMap
                    )
                }
            }
            // 绑定图片消息
            MessageType.MESSAGE_IMAGE_LEFT -> {
                if (viewHolder is ChatImageNameViewHolder) {
                    // Image rows always hold the EMMessage set in addImageMessage, so this
                    // assertion holds for rows built by loadMessages.
                    val message = chatItem.message!!
                    val memberMap = chatState?.memberProfileMap
                    val radioMemberMap = chatState?.radioMemberProfileMap
                    val chatCaptainMap = chatState?.chatCaptainMap
                    val imageMessages = chatItem.images

                    // 群ID和频道ID
                    val group_id = chatState?.roomDetail?.room?.id
                    val channel_id = chatState?.roomDetail?.topic?.id

                    viewHolder.bind(
                        message = message,
                        memberMap = memberMap,
                        radioMemberMap = radioMemberMap,
                        captainMap = chatCaptainMap,
                        group_id = group_id,
                        channel_id = channel_id,
                        images = imageMessages
                    )
                }
            }
            MessageType.MESSAGE_IMAGE_RIGHT -> {
                if (viewHolder is MaskedBallBorderedImageViewHolder) {
                    val message = chatItem.message!!
                    // The sender id is turned into a display name here with
                    // GroupChatTextViewHolder.resolveName and the three member maps, because this
                    // holder takes a name rather than the maps.
                    val userName= message.from
                    // 根据成员信息解析发送者显示名
                    val accountName = GroupChatTextViewHolder.resolveName(userName, chatState?.memberProfileMap, chatState?.radioMemberProfileMap, chatState?.chatCaptainMap)
                    val imageMessages = chatItem.images

                    // 群ID和频道ID
                    val group_id = chatState?.roomDetail?.room?.id
                    val channel_id = chatState?.roomDetail?.topic?.id

                    viewHolder.updateView(
                        message,
                        accountName,
                        extraMessageList = imageMessages,
                        imageUrlSelf = group_id,
                        imageUrlOther = channel_id
                    )
                }
            }
            else -> {}
        }
    }
}
