/*
 * Builds the row list for a chat screen from a Hyphenate conversation and draws each row with a
 * matching view holder. loadMessages runs from init and from refresh. It puts an optional profile
 * header first, sorts the conversation's messages, and sends each one through dispatchByType and
 * dispatchMessage to one of the add*Item builders, which pick a left or right MessageType from the
 * sender and store the parsed payload in a ChatItem. markShowTime then flags which rows show a
 * time label, and the finished list replaces items in one assignment. The MessageType ordinal is
 * the RecyclerView view type, so onCreateViewHolder and onBindViewHolder both decode it back to
 * the enum to choose the holder and the fields to bind.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ChatSession
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.poll.Poll
import com.dorveria.handshake.module.conference.call.ConferenceCall
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder
import com.dorveria.handshake.feature.bar.view.viewholder.BarTalkQuestionLeftViewHolder
import com.dorveria.handshake.feature.bar.view.viewholder.BarTalkQuestionRightViewHolder
import com.dorveria.handshake.feature.chat.controller.VoiceChatPlayer
import com.dorveria.handshake.feature.chat.view.viewholder.ChatVoiceMessageViewHolder
import com.dorveria.handshake.feature.chat.view.viewholder.ChatVoiceViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.InvitationInfo
import com.dorveria.handshake.feature.maskedball.model.ShareInfo
import com.dorveria.handshake.feature.maskedball.model.UserBrief
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallChatDataHelper
import com.dorveria.handshake.feature.maskedball.view.ItemHeightMonitor
import com.dorveria.handshake.feature.maskedball.view.fragment.ChatDetailFragment
import com.dorveria.handshake.feature.maskedball.view.viewholder.CallNoticeItemViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.CallNoticeViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallBorderedImageViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallDefaultTextViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallGroupChatViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallImageViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallInvitationViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallPlainTextViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallRichTextViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallSecondInvitationViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallSquarePostViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallStudyRoomViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallTextMessageViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallUserCardViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.MaskedBallUserInfoViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ShareSquarePostLeftViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.ShareStudyRoomLeftViewHolder
import com.dorveria.handshake.feature.maskedball.view.viewholder.UserInfoViewHolder
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomBrief

/**
 * Adapter for the chat list, and also an ItemHeightMonitor.TitleProvider that gives each row a key
 * string. pageId, saAppViewScreenHelper and voiceController are only handed to the view holders it
 * creates. ownerUserId is only passed to holders as filterTag or extra; the sender comparisons
 * made while loading use conversationId instead. A null dataHelper leaves the list empty, with
 * neither a header nor any messages.
 */
class ChatListAdapter(
        private val pageId: Int,
        private val conversationId: String?,
        private val ownerUserId: String?,
        private val dataHelper: MaskedBallChatDataHelper?,
        private val saAppViewScreenHelper: SensorsEventParams,
        private val voiceController: VoiceChatPlayer?
) : RecyclerView.Adapter<BaseViewHolder>(), ItemHeightMonitor.TitleProvider {

    /**
     * Replaced as a whole by loadMessages, so any caller after construction must follow it with
     * notifyDataSetChanged, as refresh does.
     */
    private var items: List<ChatItem> = listOf()

    /**
     * Set on each load from ChatDetailFragment.hasChatMessages for the chat detail and
     * conversation. getPeerName reads it in one-to-one chats to choose between the character URL
     * and the profile avatar.
     */
    private var isPeerAnonymous = false

    init {
        // Fills items during construction, so getItemCount is already correct before the first
        // layout pass.
        loadMessages()
    }

    /**
     * Builds the new rows into a local list and assigns it only at the end, so items never holds a
     * half-built list.
     */
    private fun loadMessages() {
        val items = ArrayList<ChatItem>()
        val chatDetail = dataHelper?.chatDetail
        val isReplyEnabled = dataHelper?.isReplyEnabled
        val replyCount = dataHelper?.replyCount
        // Stored before any row is built, so every later getPeerName call during binding sees the
        // value from this load.
        val hasChatMessage = ChatDetailFragment.hasChatMessages(dataHelper?.chatDetail, conversationId)
        isPeerAnonymous = hasChatMessage
        // Group chats get no header row, and a one-to-one chat gets one only when chatDetail is
        // present.
        if (!isGroupChat() && chatDetail != null) {
            // The header carries the chat session plus the reply flag and count for
            // UserInfoViewHolder.bind. Its timestamp of 0 does not matter because markShowTime
            // skips USER_INFO rows.
            items.add(ChatItem(MessageType.USER_INFO, chatDetail, isReplyEnabled, replyCount, null, null, null, false, 0))
        }
        // Messages are read only after the data helper reports a refresh; until then the list
        // holds at most the header.
        if (dataHelper?.isRefreshed == true) {

            val currentUser = EMClient.getInstance().currentUser
            // Without a signed-in Hyphenate user or a conversation id nothing is read. The
            // conversation id is needed below, where it also serves as the peer id in sender
            // comparisons.
            if (!currentUser.isNullOrEmpty() && !conversationId.isNullOrEmpty()) {
                // Loads the stored conversations into the chat manager before the lookup, so
                // getConversation can also find one that is not yet in memory.
                EMClient.getInstance().chatManager().loadAllConversations()
                val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
                if (conversation != null) {
                    // The order produced by MessageTimeComparator for the current user is both the
                    // display order and the order that markShowTime walks.
                    val list = conversation.allMessages?.sortedWith(MessageTimeComparator(currentUser))
                    // Collects every image message of the conversation in display order. Each
                    // image row receives this same whole list as its images field.
                    val imageList = ArrayList<EMMessage>()
                    list?.forEach {
                        if (it.type == EMMessage.Type.IMAGE) {
                            imageList.add(it)
                        }
                    }
                    list?.forEach {
                        // conversationId is passed as ownerId. A message whose sender equals it is
                        // drawn on the left, a message from currentUser on the right.
                        dispatchByType(it, items, currentUser, conversationId, imageList)
                    }
                }
            }
        }
        // Runs before the assignment, so the new rows already carry their showTime flags when
        // items is swapped.
        markShowTime(items)
        this.items = items
    }

    private fun isGroupChat(): Boolean {
        // A null dataHelper or a null cafeChat counts as a one-to-one chat.
        return dataHelper?.cafeChat ?: false
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the MessageType ordinal; both onCreateViewHolder and onBindViewHolder
        // decode it with fromOrdinal.
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        // Every MessageType value has its own branch here. Only an int outside the enum range, for
        // which fromOrdinal returns null, reaches the else branch.
        when (MessageType.fromOrdinal(viewType)) {
            MessageType.USER_INFO -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_holder_user_info, parent)
                return UserInfoViewHolder(view)
            }
            // Left kinds use the layouts and holders for the peer's messages, right kinds those
            // for the current user's. Each holder class here must match the as? cast for the same
            // kind in onBindViewHolder; otherwise that row is silently left unbound.
            MessageType.MESSAGE_TEXT_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_plain_text, parent)
                return MaskedBallPlainTextViewHolder(view, saAppViewScreenHelper, pageId)
            }
            MessageType.MESSAGE_TEXT_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_rich_text, parent)
                return MaskedBallRichTextViewHolder(view, saAppViewScreenHelper, pageId)
            }
            MessageType.MESSAGE_TEXT_SYS_INFO -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_user_chat_group, parent)
                return MaskedBallGroupChatViewHolder(view)
            }
            MessageType.MESSAGE_UNSUPPORTED_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_plain_text, parent)
                return MaskedBallDefaultTextViewHolder(view, saAppViewScreenHelper)
            }
            MessageType.MESSAGE_UNSUPPORTED_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_rich_text, parent)
                return MaskedBallTextMessageViewHolder(view, saAppViewScreenHelper)
            }
            MessageType.MESSAGE_INVITATION_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_invitation, parent)
                return MaskedBallInvitationViewHolder(view)
            }
            MessageType.MESSAGE_INVITATION_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_secode_chat_invitation, parent)
                return MaskedBallSecondInvitationViewHolder(view)
            }
            MessageType.MESSAGE_SHARE_USER_INFO_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_user_info, parent)
                return MaskedBallUserInfoViewHolder(view)
            }
            MessageType.MESSAGE_SHARE_USER_INFO_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_second_chat_user_info, parent)
                return MaskedBallUserCardViewHolder(view)
            }
            MessageType.MESSAGE_CALL_NOTICE_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_user_call_notice, parent)
                return CallNoticeItemViewHolder(view)
            }
            MessageType.MESSAGE_CALL_NOTICE_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_user_call_notice_right, parent)
                return CallNoticeViewHolder(view)
            }
            MessageType.MESSAGE_IMAGE_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_image, parent)
                return MaskedBallImageViewHolder(view, pageId, false, saAppViewScreenHelper)
            }
            MessageType.MESSAGE_IMAGE_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.layout_item_chat_image_right, parent)
                return MaskedBallBorderedImageViewHolder(view, pageId, false, saAppViewScreenHelper)
            }
            MessageType.MESSAGE_VOICE_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_user_chat_voice, parent)
                return ChatVoiceViewHolder(view, saAppViewScreenHelper, pageId, voiceController)
            }
            MessageType.MESSAGE_VOICE_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_user_chat_voice_right, parent)
                return ChatVoiceMessageViewHolder(view, saAppViewScreenHelper, pageId, voiceController)
            }
            MessageType.MESSAGE_SHARE_SQUARE_POST_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_chat_message_square_post, parent)
                return ShareSquarePostLeftViewHolder(view)
            }
            MessageType.MESSAGE_SHARE_SQUARE_POST_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_chat_message_square_post_right, parent)
                return MaskedBallSquarePostViewHolder(view)
            }
            MessageType.MESSAGE_BAR_TALK_QUESTION_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_chat_message_bar_question, parent)
                return BarTalkQuestionLeftViewHolder(view)
            }
            MessageType.MESSAGE_BAR_TALK_QUESTION_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_chat_message_bar_question_right, parent)
                return BarTalkQuestionRightViewHolder(view)
            }
            MessageType.MESSAGE_SHARE_STUDY_ROOM_LEFT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_chat_message_study_room, parent)
                return ShareStudyRoomLeftViewHolder(view, pageId)
            }
            MessageType.MESSAGE_SHARE_STUDY_ROOM_RIGHT -> {
                val view = LayoutInflaterUtils.inflate(R.layout.view_item_chat_message_study_room_right, parent)
                return MaskedBallStudyRoomViewHolder(view, pageId)
            }
            else -> {
                // Only reached for a view type that fromOrdinal maps to null, and onBindViewHolder
                // binds nothing for it.
                return LayoutViewHolder(parent)
            }
        }
    }

    /**
     * Routes one message by its Hyphenate body type. Text bodies can hold JSON payloads, and a
     * JsonSyntaxException raised while parsing them turns the message into an unsupported row
     * instead of aborting the whole load. Other exception types are not caught here.
     */
    private fun dispatchByType(message: EMMessage, items: MutableList<ChatItem>, user: String, ownerId: String, imageMessage: List<EMMessage>?) {

        when (message.type) {
            EMMessage.Type.TXT -> {
                try {
                    dispatchMessage(message, items, user, ownerId)
                } catch (e: JsonSyntaxException) {
                    // The message keeps its sender side but shows only as an empty placeholder.
                    addUnsupportedItem(message, items, user, ownerId)
                }

            }
            EMMessage.Type.IMAGE -> {
                // imageMessage is the full list of image messages gathered in loadMessages.
                addImageItem(message, items, user, ownerId, imageMessage)
            }
            EMMessage.Type.VOICE -> {
                addVoiceItem(message, items, user, ownerId)
            }
            else -> {
                // Any other body type, such as video or file, still gets a placeholder row for its
                // sender.
                addUnsupportedItem(message, items, user, ownerId)
            }
        }
    }

    /**
     * Picks the row kind for a text message from its extension_type attribute. With no attribute,
     * the message is plain text: it becomes a system-info row when gk_conference_op is gk_sysinfo,
     * and a left or right text row otherwise. Known extension types either parse the text body as
     * JSON into their payload class or read invitation fields from attributes. An unknown
     * extension type gives an unsupported row.
     */
    private fun dispatchMessage(message: EMMessage, items: MutableList<ChatItem>, user: String, ownerId: String) {
        val type = message.getStringAttribute("extension_type", null)
        if (type == null) {
            // 普通文本消息
            val textBody = message.body as? EMTextMessageBody
            // Wraps the sender, the text, msgTime, localTime() and the message itself. The text is
            // null when the body is not an EMTextMessageBody.
            val content = ChatMessageWrapper(message.from, textBody?.message, message.msgTime, message.localTime(), message)
            val gkOp = message.getStringAttribute("gk_conference_op", null)
            when (gkOp) {
                "gk_sysinfo" -> {
                    // System-info rows are added whoever sent them, unlike the left/right
                    // builders, which drop messages from other senders. They are timestamped with
                    // msgTime.
                    items.add(ChatItem(MessageType.MESSAGE_TEXT_SYS_INFO, null, null, null, content, null, message, false, message.msgTime))
                }
                else -> {
                    addTextItem(message, items, user, ownerId, content)
                }

            }
        } else {
            when (type) {
                "share_user" -> {
                    // 分享用户信息
                    val textBody = message.body as? EMTextMessageBody
                    // A missing body text leaves info null. Malformed JSON makes Gson throw
                    // JsonSyntaxException, which dispatchByType turns into an unsupported row. The
                    // same holds for the other JSON payloads below.
                    val info = textBody?.message?.let { Gson().fromJson(it, UserBrief::class.java) }
                    addShareUserInfoItem(message, items, user, ownerId, info)
                }
                "share_square_post" -> {
                    // 分享广场内容
                    val textBody = message.body as? EMTextMessageBody
                    val post = textBody?.message?.let { Gson().fromJson(it, ShareInfo::class.java) }
                    addSquarePostItem(message, items, user, post)
                }
                "share_study_room" -> {
                    // 分享房间
                    val textBody = message.body as? EMTextMessageBody
                    val room = textBody?.message?.let { Gson().fromJson(it, StudyRoomBrief::class.java) }
                    addStudyRoomItem(message, items, user, room)
                }
                "bar_talk_question" -> {
                    // 分享直露题目
                    val textBody = message.body as? EMTextMessageBody
                    val poll = textBody?.message?.let { Gson().fromJson(it, Poll::class.java) }
                    addBarTalkItem(message, items, user, poll)
                }
                "invite_joining_room", "invite_listening", "invite_applying_topic" -> {
                    // Invitation fields come from message attributes, not from the body, and each
                    // missing attribute stays null in InvitationInfo.
                    val code = message.getStringAttribute("code", null) // 邀请码
                    val nickname = message.getStringAttribute("inviter_nickname", null) //邀请人昵称
                    val topicName = message.getStringAttribute("topic_name", null) //话题名称

                    val topicIcon = message.getStringAttribute("topic_icon", null) //话题 Icon
                    val startTime = message.getStringAttribute("topic_date_started", null) //话题开始时间

                    val endTime = message.getStringAttribute("topic_date_end", null) //话题结束时间
                    // This local type shadows the outer extension type inside this branch and
                    // holds the message's own type attribute.
                    val type = message.getStringAttribute("type", null) //类型
                    // InvitationInfo is always constructed here, so every invitation row carries a
                    // non-null invitation for the !! in onBindViewHolder.
                    val invitation = InvitationInfo(message.from, message.localTime(), nickname, topicName, topicIcon, startTime, endTime, type, code)
                    addInvitationItem(message, items, user, ownerId, invitation)
                }
                "called_party_refuse", "calling_party_cancel", "called_party_busy", "calling_party_hang_up", "called_party_hang_up", "calling_party_cancel_for_overtime" -> {
                    val textBody = message.body as? EMTextMessageBody
                    // All six call events share one ConferenceCall payload. The event itself is
                    // read again from extension_type when the row is bound.
                    val callNotice = textBody?.message?.let { Gson().fromJson(it, ConferenceCall::class.java) }
                    addCallNoticeItem(message, items, callNotice)
                }
                else -> {
                    addUnsupportedItem(message, items, user, ownerId)
                }
            }
        }
    }

    /**
     * Left rows get msgTime as their timestamp and right rows get localTime(). The text, voice,
     * invitation and shared-user builders use the same split. A sender equal to neither ownerId
     * nor user adds no row.
     */
    private fun addImageItem(message: EMMessage,
                             items: MutableList<ChatItem>,
                             user: String,
                             ownerId: String,
                             imageMessage: List<EMMessage>?) {

        val messageFrom = message.from
        if (messageFrom == ownerId) {
            items.add(ChatItem(MessageType.MESSAGE_IMAGE_LEFT, null,
                    null, null, null, null, message, false, message.msgTime, images = imageMessage))
        } else if (messageFrom == user) {
            items.add(ChatItem(MessageType.MESSAGE_IMAGE_RIGHT, null,
                    null, null, null, null, message, false, message.localTime(), images = imageMessage))
        }
    }

    /**
     * Same sender rule as addImageItem. There is no extra payload, because the voice holder is
     * given the EMMessage itself.
     */
    private fun addVoiceItem(message: EMMessage,
                             items: MutableList<ChatItem>,
                             user: String,
                             ownerId: String) {

        val messageFrom = message.from
        if (messageFrom == ownerId) {
            items.add(ChatItem(MessageType.MESSAGE_VOICE_LEFT, null,
                    null, null, null, null, message, false, message.msgTime))
        } else if (messageFrom == user) {
            items.add(ChatItem(MessageType.MESSAGE_VOICE_RIGHT, null,
                    null, null, null, null, message, false, message.localTime()))
        }
    }

    /**
     * content is the wrapper built in dispatchMessage. Both variants keep the message, so titleAt
     * can return its msgId.
     */
    private fun addTextItem(message: EMMessage,
                            items: MutableList<ChatItem>,
                            user: String,
                            ownerId: String, content: ChatMessageWrapper) {

        val messageFrom = message.from
        if (messageFrom == ownerId) {
            items.add(ChatItem(MessageType.MESSAGE_TEXT_LEFT, null,
                    null, null, content, null, message, false, message.msgTime))
        } else if (messageFrom == user) {
            items.add(ChatItem(MessageType.MESSAGE_TEXT_RIGHT, null,
                    null, null, content, null, message, false, message.localTime()))
        }
    }

    /**
     * invitation was built from attributes in dispatchMessage. Rows from senders other than
     * ownerId or user are dropped.
     */
    private fun addInvitationItem(message: EMMessage,
                                  items: MutableList<ChatItem>,
                                  user: String,
                                  ownerId: String, invitation: InvitationInfo?) {

        val messageFrom = message.from
        if (messageFrom == ownerId) {
            items.add(ChatItem(MessageType.MESSAGE_INVITATION_LEFT, null,
                    null, null, null, invitation, message, false, message.msgTime))
        } else if (messageFrom == user) {
            items.add(ChatItem(MessageType.MESSAGE_INVITATION_RIGHT, null,
                    null, null, null, invitation, message, false, message.localTime()))
        }
    }

    /**
     * userBrief is null when the text body was missing.
     */
    private fun addShareUserInfoItem(message: EMMessage,
                                     items: MutableList<ChatItem>,
                                     user: String,
                                     ownerId: String, userBrief: UserBrief?) {

        val messageFrom = message.from
        if (messageFrom == ownerId) {
            items.add(ChatItem(MessageType.MESSAGE_SHARE_USER_INFO_LEFT, null,
                    null, null, null, null, message, false, message.msgTime, shareUser = userBrief))
        } else if (messageFrom == user) {
            items.add(ChatItem(MessageType.MESSAGE_SHARE_USER_INFO_RIGHT, null,
                    null, null, null, null, message, false, message.localTime(), shareUser = userBrief))
        }
    }

    /**
     * The side is chosen by who started the call, not by who sent the notice. When the payload's
     * callingPartyUserId equals the signed-in account's uid, the row goes right with localTime();
     * otherwise it goes left with msgTime. If both ids are null, for example a missing payload
     * with no signed-in account, they compare equal and the row goes right.
     */
    private fun addCallNoticeItem(message: EMMessage,
                                  items: MutableList<ChatItem>, conference: ConferenceCall?) {
        val callingId = conference?.callingPartyUserId
        val userId = UserSession.instance.account?.uid

        if (callingId == userId) {
            items.add(ChatItem(MessageType.MESSAGE_CALL_NOTICE_RIGHT, null,
                    null, null, null, null, message, false, message.localTime(), callNotice = conference))
        } else {
            items.add(ChatItem(MessageType.MESSAGE_CALL_NOTICE_LEFT, null,
                    null, null, null, null, message, false, message.msgTime, callNotice = conference))
        }
    }

    /**
     * Unlike the builders above, any sender other than user goes left, and both sides use
     * localTime(). The row keeps no EMMessage, so titleAt returns null for it.
     */
    private fun addSquarePostItem(message: EMMessage,
                                  items: MutableList<ChatItem>,
                                  user: String,
                                  post: ShareInfo?) {

        val from = message.from
        val time = message.localTime()
        if (from == user) {
            items.add(ChatItem(MessageType.MESSAGE_SHARE_SQUARE_POST_RIGHT, null,
                    null, null, null, null, null, false, time, squarePost = post))
        } else {
            items.add(ChatItem(MessageType.MESSAGE_SHARE_SQUARE_POST_LEFT, null,
                    null, null, null, null, null, false, time, squarePost = post))
        }
    }

    /**
     * Same side and time rule as addSquarePostItem, holding the parsed StudyRoomBrief.
     */
    private fun addStudyRoomItem(message: EMMessage,
                                 items: MutableList<ChatItem>, user: String, info: StudyRoomBrief?) {
        val from = message.from
        val time = message.localTime()
        if (from == user) {
            items.add(ChatItem(MessageType.MESSAGE_SHARE_STUDY_ROOM_RIGHT, null,
                    null, null, null, null, null, false, time, studyRoom = info))
        } else {
            items.add(ChatItem(MessageType.MESSAGE_SHARE_STUDY_ROOM_LEFT, null,
                    null, null, null, null, null, false, time, studyRoom = info))
        }
    }

    /**
     * Same side and time rule as addSquarePostItem, holding the parsed Poll.
     */
    private fun addBarTalkItem(message: EMMessage,
                               items: MutableList<ChatItem>, user: String, poll: Poll?) {
        val from = message.from
        val time = message.localTime()
        if (from == user) {
            items.add(ChatItem(MessageType.MESSAGE_BAR_TALK_QUESTION_RIGHT, null,
                    null, null, null, null, null, false, time, barQuestion = poll))
        } else {
            items.add(ChatItem(MessageType.MESSAGE_BAR_TALK_QUESTION_LEFT, null,
                    null, null, null, null, null, false, time, barQuestion = poll))
        }
    }

    /**
     * Placeholder row for content this adapter cannot draw. The wrapper has empty text and
     * localTime() for both of its times. The row keeps no EMMessage, so titleAt gives null for it,
     * while its timestamp still follows the left msgTime and right localTime() split.
     */
    private fun addUnsupportedItem(message: EMMessage,
                                   items: MutableList<ChatItem>,
                                   user: String,
                                   ownerId: String) {
        val content = ChatMessageWrapper(message.from, "", message.localTime(), message.localTime())

        val messageFrom = message.from
        if (messageFrom == ownerId) {
            items.add(ChatItem(MessageType.MESSAGE_UNSUPPORTED_LEFT, null,
                    null, null, content, null, null, false, message.msgTime))
        } else if (messageFrom == user) {
            items.add(ChatItem(MessageType.MESSAGE_UNSUPPORTED_RIGHT, null,
                    null, null, content, null, null, false, message.localTime()))
        }
    }

    /**
     * In a group chat this returns the avatar of coffeeChatDetail.toUserProfile. In a one-to-one
     * chat it returns toUserCharacterUrl when isPeerAnonymous is false and that URL is non-empty,
     * and otherwise the avatar of toUserProfile. Left-row binds pass the result as the name
     * argument.
     */
    private fun getPeerName(): String? {
        return if (isGroupChat()) {
            dataHelper?.coffeeChatDetail?.toUserProfile?.avatar
        } else {
            val chatDetail = dataHelper?.chatDetail
            val userCharacterUrl = chatDetail?.toUserCharacterUrl
            val avatar = chatDetail?.toUserProfile?.avatar

            if (!isPeerAnonymous && !userCharacterUrl.isNullOrEmpty()) {
                userCharacterUrl
            } else {
                avatar
            }
        }
    }

    /**
     * Returns toUserId, from coffeeChatDetail in a group chat or from chatDetail otherwise.
     * Left-row binds pass it as the avatar argument.
     */
    private fun getPeerAvatar(): String? {
        return if (isGroupChat()) {
            dataHelper?.coffeeChatDetail?.toUserId
        } else {
            dataHelper?.chatDetail?.toUserId
        }
    }

    /**
     * Returns fromUserProfile.avatar from the group or one-to-one detail. Right-row binds pass it
     * as the name argument.
     */
    private fun getSelfName(): String? {
        return if (isGroupChat()) {
            dataHelper?.coffeeChatDetail?.fromUserProfile?.avatar
        } else {
            dataHelper?.chatDetail?.fromUserProfile?.avatar
        }
    }

    /**
     * Rebuilds from the data helper and the conversation, then redraws every row, since there is
     * no per-item diff. It notifies the RecyclerView, so it must run on the main thread.
     */
    fun refresh() {
        loadMessages()
        notifyDataSetChanged()
    }

    /**
     * Flags which rows show a time label. A row shows its time when it is at least 300000 ms after
     * the last row that showed one, not after the row just before it. The header keeps false.
     * Because lastTime starts at 0, the first message row shows its time for any real timestamp.
     * Example: times 1000000, 1200000 and 1400000 give true (gap 1000000), false (gap 200000) and
     * true (gap 400000 from the first).
     */
    private fun markShowTime(items: List<ChatItem>) {
        var lastTime = 0L
        items.forEach {
            if (it.itemViewType != MessageType.USER_INFO) {
                val interval = it.timestamp - lastTime
                // 距上一条显示时间的消息 5 分钟以上才显示时间
                if (interval >= 300000L) {
                    it.showTime = true
                    lastTime = it.timestamp
                } else {
                    it.showTime = false
                }
            }
        }
    }

    /**
     * Throws for a position outside the list; titleAt uses getOrNull instead.
     */
    private fun getItem(pos: Int) = items[pos]

    /**
     * Decodes the kind from the holder's view type, then binds through an as? cast, and a failed
     * cast skips the row silently. The !! reads rely on the builders: text, system-info and
     * unsupported rows always carry textContent, image and voice rows always carry message, and
     * invitation rows always carry invitation.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        val itemViewType = holder.itemViewType
        val type = MessageType.fromOrdinal(itemViewType)
        val chatItem = getItem(position)

        when (type) {
            MessageType.USER_INFO -> {
                (holder as? UserInfoViewHolder)?.bind(chatItem.user, chatItem.userFlag, chatItem.userCount)
            }
            // Left rows pass getPeerName and getPeerAvatar, right rows pass getSelfName, and
            // ownerUserId goes in as filterTag.
            MessageType.MESSAGE_TEXT_LEFT -> {
                (holder as? MaskedBallPlainTextViewHolder)?.updateView(chatItem.textContent!!, getPeerName(),
                        getPeerAvatar(), true,
                        showTime = chatItem.showTime, time = chatItem.timestamp,
                        isCoffeeChat = isGroupChat(), filterTag = ownerUserId)
            }

            MessageType.MESSAGE_TEXT_RIGHT -> {
                (holder as? MaskedBallRichTextViewHolder)?.updateView(
                        chatItem.textContent!!,
                        getSelfName(), isOwn = false, showTime = chatItem.showTime, time = chatItem.timestamp,
                        isCoffeeChat = isGroupChat(),
                        filterTag = ownerUserId
                )
            }

            // System-info rows show only the wrapped text and its time, with no sender data.
            MessageType.MESSAGE_TEXT_SYS_INFO -> {
                (holder as? MaskedBallGroupChatViewHolder)?.bindGroupChat(chatItem.textContent!!, chatItem.showTime, chatItem.timestamp)
            }
            // Unsupported rows turn off the long-press menu on both sides.
            MessageType.MESSAGE_UNSUPPORTED_LEFT -> {
                (holder as? MaskedBallDefaultTextViewHolder)?.updateView(chatItem.textContent!!, getPeerName(), getPeerAvatar(), true, showLongPressMenu = false, showTime = chatItem.showTime, time = chatItem.timestamp,
                        isCoffeeChat = isGroupChat(), filterTag = ownerUserId)
            }
            MessageType.MESSAGE_UNSUPPORTED_RIGHT -> {
                (holder as? MaskedBallTextMessageViewHolder)?.updateView(
                        chatItem.textContent!!,
                        getSelfName(), isOwn = false, showLongPressMenu = false, showTime = chatItem.showTime, time = chatItem.timestamp,
                        isCoffeeChat = isGroupChat(),
                        filterTag = ownerUserId
                )
            }
            MessageType.MESSAGE_INVITATION_LEFT -> {
                (holder as? MaskedBallInvitationViewHolder)?.updateView(chatItem.invitation!!, getPeerName(), getPeerAvatar(), chatItem.showTime, chatItem.timestamp)

            }
            // showTime is passed under the name isRelativeChat here and for the right shared-user
            // row.
            MessageType.MESSAGE_INVITATION_RIGHT -> {
                (holder as? MaskedBallSecondInvitationViewHolder)?.updateView(chatItem.invitation!!,
                        getSelfName(), isRelativeChat = chatItem.showTime, timeStamp = chatItem.timestamp)
            }
            MessageType.MESSAGE_SHARE_USER_INFO_LEFT -> {
                (holder as? MaskedBallUserInfoViewHolder)?.updateView(chatItem.shareUser!!, getPeerName(), getPeerAvatar(), chatItem.showTime, chatItem.timestamp)

            }
            MessageType.MESSAGE_SHARE_USER_INFO_RIGHT -> {
                (holder as? MaskedBallUserCardViewHolder)?.updateView(chatItem.shareUser!!, getSelfName(), isRelativeChat = chatItem.showTime, timeStamp = chatItem.timestamp)
            }
            MessageType.MESSAGE_CALL_NOTICE_LEFT -> {
                // Reads extension_type again so the holder can tell which of the six call events
                // to show. The duration comes from the parsed payload and is null when the body
                // had no text.
                val type = chatItem.message?.getStringAttribute("extension_type", null)
                (holder as? CallNoticeItemViewHolder)?.updateView(type, getPeerName(), getPeerAvatar(), chatItem.showTime, chatItem.timestamp, false, chatItem.callNotice?.conferenceDuration)
            }
            MessageType.MESSAGE_CALL_NOTICE_RIGHT -> {
                // isCalling is true here, matching addCallNoticeItem, which puts a row on the
                // right when the signed-in user started the call.
                val type = chatItem.message?.getStringAttribute("extension_type", null)
                (holder as? CallNoticeViewHolder)?.updateView(type, getSelfName(), showTime = chatItem.showTime, timestamp = chatItem.timestamp, isCalling = true, callTime = chatItem.callNotice?.conferenceDuration)
            }
            MessageType.MESSAGE_IMAGE_LEFT -> {
                (holder as? MaskedBallImageViewHolder)?.updateView(chatItem.message!!, getPeerName(), getPeerAvatar(), chatItem.showTime, chatItem.timestamp, chatItem.images)
            }
            // chatItem.images is the conversation's full image list, shared by all image rows.
            MessageType.MESSAGE_IMAGE_RIGHT -> {
                (holder as? MaskedBallBorderedImageViewHolder)?.updateView(chatItem.message!!, getSelfName(), showTime = chatItem.showTime, time = chatItem.timestamp, extraMessageList = chatItem.images)
            }
            MessageType.MESSAGE_VOICE_LEFT -> {
                (holder as? ChatVoiceViewHolder)?.updateView(chatItem.message!!, getPeerName(), getPeerAvatar(), true, chatItem.showTime, chatItem.timestamp, isCoffee = isGroupChat(), extra = ownerUserId)
            }
            // showTime is passed as isFirst for the right voice holder.
            MessageType.MESSAGE_VOICE_RIGHT -> {
                (holder as? ChatVoiceMessageViewHolder)?.updateView(chatItem.message!!, getSelfName(), isProfilePageSupported = false, isFirst = chatItem.showTime, currentTime = chatItem.timestamp, isCoffee = isGroupChat(), extra = ownerUserId)
            }
            // The square post, study room and bar question payloads may be null and are passed
            // through without !!.
            MessageType.MESSAGE_SHARE_SQUARE_POST_LEFT -> {
                (holder as? ShareSquarePostLeftViewHolder)?.bind(chatItem.squarePost, getPeerName(), chatItem.showTime, chatItem.timestamp, getPeerAvatar())
            }
            MessageType.MESSAGE_SHARE_SQUARE_POST_RIGHT -> {
                (holder as? MaskedBallSquarePostViewHolder)?.bind(chatItem.squarePost, getSelfName(), chatItem.showTime, chatItem.timestamp)
            }
            MessageType.MESSAGE_SHARE_STUDY_ROOM_LEFT -> {
                (holder as? ShareStudyRoomLeftViewHolder)?.bind(chatItem.studyRoom, getPeerName(), chatItem.showTime, chatItem.timestamp, getPeerAvatar())
            }
            MessageType.MESSAGE_SHARE_STUDY_ROOM_RIGHT -> {
                (holder as? MaskedBallStudyRoomViewHolder)?.bindStudyRoom(chatItem.studyRoom, getSelfName(), chatItem.showTime, chatItem.timestamp)
            }
            MessageType.MESSAGE_BAR_TALK_QUESTION_RIGHT -> {
                (holder as? BarTalkQuestionRightViewHolder)?.updateView(chatItem.barQuestion, getSelfName(), chatItem.showTime, chatItem.timestamp)
            }
            MessageType.MESSAGE_BAR_TALK_QUESTION_LEFT -> {
                (holder as? BarTalkQuestionLeftViewHolder)?.updateView(chatItem.barQuestion, getPeerName(), chatItem.showTime, chatItem.timestamp, getPeerAvatar())
            }
            else -> {}
        }
    }

    /**
     * Gives ItemHeightMonitor a key for each row: the fixed string user_info for the header and
     * the message id for rows that keep their EMMessage. It returns null for rows without one
     * (unsupported, square post, study room and bar question) and for a position outside the list.
     */
    override fun titleAt(position: Int): String? {
        val chatItem = items.getOrNull(position)
        return if (chatItem?.itemViewType == MessageType.USER_INFO) {
            "user_info"
        } else {
            chatItem?.message?.msgId
        }
    }

    /**
     * Row kinds. The ordinal is the RecyclerView view type, and fromOrdinal maps it back, so every
     * position stands for one fixed kind. LEFT kinds are drawn for the other side and RIGHT kinds
     * for the current user.
     */
    enum class MessageType {
        USER_INFO,
        MESSAGE_TEXT_LEFT, MESSAGE_TEXT_RIGHT, MESSAGE_TEXT_SYS_INFO,
        MESSAGE_UNSUPPORTED_LEFT, MESSAGE_UNSUPPORTED_RIGHT,
        MESSAGE_IMAGE_LEFT, MESSAGE_IMAGE_RIGHT, MESSAGE_VOICE_LEFT, MESSAGE_VOICE_RIGHT,
        MESSAGE_INVITATION_LEFT, MESSAGE_INVITATION_RIGHT, MESSAGE_SHARE_SQUARE_POST_LEFT, MESSAGE_SHARE_SQUARE_POST_RIGHT,
        MESSAGE_SHARE_STUDY_ROOM_LEFT, MESSAGE_SHARE_STUDY_ROOM_RIGHT,
        MESSAGE_BAR_TALK_QUESTION_LEFT, MESSAGE_BAR_TALK_QUESTION_RIGHT,
        MESSAGE_SHARE_USER_INFO_LEFT, MESSAGE_SHARE_USER_INFO_RIGHT,
        MESSAGE_CALL_NOTICE_LEFT, MESSAGE_CALL_NOTICE_RIGHT;

        companion object {
            /**
             * Inverse of ordinal. It returns null for a negative value or for one at or beyond the
             * number of values, which is 22 here, so 0 gives USER_INFO and 22 gives null.
             */
            fun fromOrdinal(ordinal: Int): MessageType? {
                // values() builds a new array on each call.
                val values = values()
                val len = values.size
                return if (ordinal < 0 || len <= ordinal) {
                    null
                } else {
                    values[ordinal]
                }
            }
        }
    }

    /**
     * One row, where only the fields for its kind are set. The header uses user, userFlag and
     * userCount; text, system-info and unsupported rows use textContent; invitations, images,
     * shares, bar questions and call notices each use one payload field. markShowTime writes
     * showTime after all rows are built. timestamp is taken from the EMMessage times and is 0 for
     * the header.
     */
    internal class ChatItem(val itemViewType: MessageType,
                   val user: ChatSession? = null,
                   val userFlag: Boolean? = null,
                   val userCount: Int? = null,
                   val textContent: ChatMessageWrapper? = null,
                   val invitation: InvitationInfo? = null,
                   val message: EMMessage? = null,
                   var showTime: Boolean = false,
                   val timestamp: Long = 0L,
                   val images: List<EMMessage>? = null,
                   val squarePost: ShareInfo? = null,
                   var barQuestion: Poll? = null,
                   var shareUser: UserBrief? = null,
                   var callNotice: ConferenceCall? = null,
                   val studyRoom: StudyRoomBrief? = null) {
        /**
         * Recomputed from itemViewType on each read, so it always equals the ordinal that
         * getItemViewType returns.
         */
        val viewType: Int
            get() = itemViewType.ordinal
    }
}
