/*
 * Builds Hyphenate chat messages for group, private, chat-room and command traffic, attaches push
 * and routing attributes, and sends them as RxJava 1 Observables. Every send first runs
 * HXAccountHelper.loginHxAccountFor and then turns the SDK's per-message status callback into the
 * stream. Private-chat sends look up the recipient's chat-push setting through AccountApi and use
 * it to decide em_ignore_notification. Voice sends, resends and retries keep their message id in
 * pendingMessageIds until the stream ends, and results are announced on RxBus. The share methods
 * send one message per friend and report each outcome as a StringPair.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVoiceMessageBody
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.maskedball.model.ChatInviteMessage
import com.dorveria.handshake.feature.maskedball.model.EMMessageSendFailedException
import com.dorveria.handshake.feature.maskedball.model.EMMessageWithImmediateStatus
import com.dorveria.handshake.feature.maskedball.model.ErrorMessages
import com.dorveria.handshake.feature.maskedball.model.ShareInfo
import com.dorveria.handshake.feature.maskedball.model.StringPair
import com.dorveria.handshake.feature.maskedball.model.UserBrief
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageFailedEvent
import com.dorveria.handshake.feature.maskedball.model.event.SendMessageSuccessfullyEvent
import com.dorveria.handshake.feature.studyroom.helper.StudyRoomBrief
import com.dorveria.handshake.feature.chat.model.ChatMessageItem
import com.dorveria.handshake.feature.chat.model.MessageHolder
import com.dorveria.handshake.feature.chat.model.MessageWrapper
import com.dorveria.handshake.poll.param.HxIdHolder
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.chat.service.ServiceChatUtils
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.api2.ChatCensorApi
import com.dorveria.handshake.model4.MessageRequest
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model5.CloseFeedback
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.File
import kotlin.math.roundToInt

object MessageSender {
    /**
     * Ids of messages whose send is in flight. The voice, resend and retry paths add an id before
     * sending and remove it in doOnTerminate, which runs on both success and error.
     */
    val pendingMessageIds = hashSetOf<String>()

    /**
     * Returns the same set instance under a read-only type, so callers see later additions and
     * removals.
     */
    fun getSendingMessageIds(): Set<String> = pendingMessageIds

    /**
     * The four share builders differ only in their extension_type tag. The content is the
     * serialized JSON body, and fromUserId is passed through to PushMessageBuilder as the sender.
     */
    private fun buildShareUserMessage(conversationId: String, content: String, fromUserId: String): EMMessage {
        val message = PushMessageBuilder.createPushMessage(content, conversationId, fromUserId)
        message.setAttribute("extension_type", "share_user")
        return message
    }

    private fun buildShareSquarePostMessage(conversationId: String, content: String, fromUserId: String): EMMessage {
        val message = PushMessageBuilder.createPushMessage(content, conversationId, fromUserId)
        message.setAttribute("extension_type", "share_square_post")
        return message
    }

    private fun buildShareStudyRoomMessage(conversationId: String, content: String, fromUserId: String): EMMessage {
        val message = PushMessageBuilder.createPushMessage(content, conversationId, fromUserId)
        message.setAttribute("extension_type", "share_study_room")
        return message
    }

    /**
     * Unlike the share builders, the question and the sender may be null here, and they are passed
     * through unchanged.
     */
    private fun buildBarTalkQuestionMessage(conversationId: String, question: String?, fromUserId: String?): EMMessage {
        val message = PushMessageBuilder.createPushMessage(question, conversationId, fromUserId)
        message.setAttribute("extension_type", "bar_talk_question")
        return message
    }

    /**
     * Only builds the image message; sending it is left to the caller. Compression is requested
     * only when compress is true and the file is under 10 MiB (10,485,760 bytes). For example, a
     * 12 MB file is sent uncompressed even with compress = true. A missing file reports length 0,
     * so the flag stays as given.
     */
    fun sendImageMessage(targetId: String, imagePath: String, compress: Boolean = true): EMMessage {
        val file = File(imagePath)
        val exceedSize = file.length() >= 1024 * 1024 * 10
        return EMMessage.createImageSendMessage(imagePath, compress && !exceedSize, targetId)
    }

    /**
     * The action goes into the CMD body and conferenceOp into gk_conference_op; both may be null.
     */
    fun sendGroupCommand(groupId: String, action: String, conferenceOp: String?): Observable<Boolean> {
        val message = EMMessage.createSendMessage(EMMessage.Type.CMD)
        message.chatType = EMMessage.ChatType.GroupChat
        message.to = groupId
        val cmdBody = EMCmdMessageBody(action)
        message.addBody(cmdBody)
        message.setAttribute("gk_conference_op", conferenceOp)
        return sendMessageWithLoginObservable(message)
    }

    /**
     * Works like sendGroupCommand but for a one-to-one chat. extension_type is attached only when
     * it is non-empty, so both null and "" leave it out.
     */
    fun sendChatCommand(chatId: String, action: String? = null, conferenceOp: String? = null, extensionType: String? = null): Observable<Boolean> {
        val message = EMMessage.createSendMessage(EMMessage.Type.CMD)
        message.chatType = EMMessage.ChatType.Chat
        message.to = chatId
        val cmdBody = EMCmdMessageBody(action)
        message.addBody(cmdBody)
        message.setAttribute("gk_conference_op", conferenceOp)
        if (!extensionType.isNullOrEmpty()) message.setAttribute("extension_type", extensionType)
        return sendMessageWithLoginObservable(message)
    }

    fun sendGroupText(groupId: String, content: String, topicId: String? = null): Observable<Boolean> {
        // The sensitive-word check runs when this method is called, not on subscribe. Any purifier
        // level other than "normal" returns an error Observable, and no message is built or sent.
        return if (PurifierHelper.getLevel(content) == "normal") {
            val message = EMMessage.createTxtSendMessage(content, groupId)
            message.chatType = EMMessage.ChatType.GroupChat
            val ext = JSONObject()
            try {
                ext.put("extern", "gk_em_apns")
                ext.put("em_push_name", "示例应用")
                ext.put("em_push_content", "您有一条来自聚会的消息")
            } catch (e: JSONException) {
                //do nothing
            }
            // Group text always carries this fixed push payload and em_ignore_notification = true,
            // with no per-recipient push lookup.
            message.setAttribute("em_apns_ext", ext)
            message.setAttribute("em_ignore_notification", true)
            // The content is reported to the censor API only after the send has succeeded.
            sendMessageWithLoginObservable(message).doOnNext { reportDataEvent(topicId, content) }
        } else {
            Observable.error(IllegalStateException("您的信息中包含敏感词，发送失败"))
        }
    }

    fun sendTextMessage(groupId: String, content: String, topicId: String? = null): Observable<Boolean> =
        sendGroupText(groupId, content, topicId)

    /**
     * Delegates with no topic id, so the censor report carries a null topicId.
     */
    fun sendMessage(groupId: String, content: String): Observable<Boolean> = sendGroupText(groupId, content)

    /**
     * Has no sensitive-word check. The like metadata travels as message attributes, and the from
     * and to user ids may be null.
     */
    fun sendLikeMessage(groupId: String, content: String, fromUserId: String?, toUserId: String?, isGoldenFinger: Boolean): Observable<Boolean> {
        val message = EMMessage.createTxtSendMessage(content, groupId)
        message.chatType = EMMessage.ChatType.GroupChat
        message.setAttribute("gk_conference_op", "gk_like")
        message.setAttribute("gk_conf_from_user", fromUserId)
        message.setAttribute("gk_conf_to_user", toUserId)
        message.setAttribute("gk_is_golden_finger", isGoldenFinger)
        val ext = JSONObject()
        try {
            ext.put("extern", "gk_em_apns")
            ext.put("em_push_name", "示例应用")
            ext.put("em_push_content", "您有一条来自聚会的消息")
        } catch (e: JSONException) {
            //do nothing
        }
        message.setAttribute("em_apns_ext", ext)
        message.setAttribute("em_ignore_notification", true)
        return sendMessageWithLoginObservable(message)
    }

    fun sendConversationMessage(conversationId: String, content: ChatInviteMessage, pushName: String = "示例应用", pushContent: String = "收到新的私聊消息，点击查看", fromUserId: String? = null, userId: String? = null, ignoreNotification: Boolean = false): Observable<Boolean> {
        // The invite's toString() becomes the message body, and setInvitationAttributes copies the
        // invitation fields into attributes.
        val message = PushMessageBuilder.createPushMessage(content.toString(), conversationId, fromUserId, pushName, pushContent)
        PushMessageBuilder.setInvitationAttributes(message, content.extensionType, content.inviterNickname, content.topicName, content.topicIcon, content.topicDateStarted, content.topicDateEnd, content.type, content.code)
        return MessageSender.retrieveUserChatPushSetting(userId).observeOn(AndroidSchedulers.mainThread()).flatMap {
            // Worked case: if ignoreNotification is false and the recipient's isPushChatMsg is
            // true, the attribute becomes false and a push goes out. With a null userId the lookup
            // yields false, so the attribute is forced to true.
            message.setAttribute("em_ignore_notification", ignoreNotification || !it)
            MessageSender.sendMessageWithLoginObservable(message)
        }.doOnNext {
            // The success event carries an empty content string for invitations.
            RxBus.post(SendMessageSuccessfullyEvent(conversationId, "", message.msgTime))
        }
    }

    fun sendBarTalkQuestion(question: String?, conversationId: String, userId: String?, ignoreNotification: Boolean = false): Observable<Boolean> {
        // Resolves to null when no account is signed in, and the message is still built and sent.
        val fromUserId = UserSession.account?.uid
        val message = buildBarTalkQuestionMessage(conversationId, question, fromUserId)
        return retrieveUserChatPushSetting(userId).observeOn(AndroidSchedulers.mainThread()).flatMap {
            message.setAttribute("em_ignore_notification", ignoreNotification || !it)
            sendMessageWithLoginObservable(message)
        }.doOnNext {
            // After a successful send, posts HxIdHolder with the conversation id instead of a
            // SendMessageSuccessfullyEvent.
            RxBus.post(HxIdHolder(conversationId))
        }
    }

    fun shareUserInfo(userInfo: UserBrief, friends: List<CloseFeedback>): Observable<StringPair> {
        // The user info is serialized once and the same JSON body is reused for every friend.
        val shareUserInfo = Gson().toJson(userInfo)
        return Observable.from(friends).flatMap { closeFeedback: CloseFeedback ->
            val hxId = checkNotNull(closeFeedback.toUser?.hxId)
            // checkNotNull throws IllegalStateException inside flatMap when the hx id, the current
            // uid or the user id is null. That ends the whole share stream with an error rather
            // than skipping the friend.
            val fromUserId = checkNotNull(UserSession.account?.uid)
            val userId = checkNotNull(closeFeedback.toUser?.userId)
            val message = buildShareUserMessage(hxId, shareUserInfo, fromUserId)
            // ShareUserPairMapper sets em_ignore_notification to !pushEnabled. There is no caller
            // override here, unlike the private text sends.
            MessageSender.retrieveUserChatPushSetting(userId).map(ShareUserPairMapper(message, userId))
        }.flatMap(ShareUserFanOut)
    }

    /**
     * Follows the same per-friend pipeline as shareUserInfo, with the share_study_room tag and
     * StudyRoomFanOut.
     */
    internal fun shareStudyRoom(shareStudyRoomInfo: StudyRoomBrief, friends: List<CloseFeedback>): Observable<StringPair> {
        val shareStudyRoomString = Gson().toJson(shareStudyRoomInfo)
        return Observable.from(friends).flatMap { closeFeedback: CloseFeedback ->
            val hxId = checkNotNull(closeFeedback.toUser?.hxId)
            val fromUserId = checkNotNull(UserSession.account?.uid)
            val userId = checkNotNull(closeFeedback.toUser?.userId)
            val message = buildShareStudyRoomMessage(hxId, shareStudyRoomString, fromUserId)
            MessageSender.retrieveUserChatPushSetting(userId).map(StudyRoomPairMapper(message, userId))
        }.flatMap(StudyRoomFanOut)
    }

    /**
     * Follows the same per-friend pipeline as shareUserInfo, with the share_square_post tag and
     * SquarePostFanOut.
     */
    fun shareSquarePost(shareSquarePostInfo: ShareInfo, friends: List<CloseFeedback>): Observable<StringPair> {
        val shareSquarePostString = Gson().toJson(shareSquarePostInfo)
        return Observable.from(friends).flatMap { closeFeedback: CloseFeedback ->
            val hxId = checkNotNull(closeFeedback.toUser?.hxId)
            val fromUserId = checkNotNull(UserSession.account?.uid)
            val userId = checkNotNull(closeFeedback.toUser?.userId)
            val message = buildShareSquarePostMessage(hxId, shareSquarePostString, fromUserId)
            MessageSender.retrieveUserChatPushSetting(userId).map(SquarePostPairMapper(message, userId))
        }.flatMap(SquarePostFanOut)
    }

    fun sendChatTextMessage(conversationId: String, content: String, topicId: String? = null, pushName: String? = "示例应用", pushContent: String? = "收到新的私聊消息，点击查看", fromUserId: String? = null, userId: String? = null, cafeId: String? = null, ignoreNotification: Boolean = true, checkSensitive: Boolean = true): Observable<Boolean> {
        // With checkSensitive = false the purifier is skipped entirely. Otherwise only content at
        // level "normal" is sent.
        return if (!checkSensitive || PurifierHelper.getLevel(content) == "normal") {
            val message = EMMessage.createTxtSendMessage(content, conversationId)
            val ext = JSONObject()
            val json = JsonObject()
            try {
                ext.put("type", "message_chat")
                ext.put("from_user_id", fromUserId)
            } catch (e: JSONException) {
                //do nothing
            }
            try {
                ext.put("extern", json)
                ext.put("em_push_name", pushName)
                // A non-empty cafeId replaces pushContent with a fixed cafe-specific text; null or
                // "" keeps pushContent.
                ext.put("em_push_content", if (!cafeId.isNullOrEmpty()) "在「街角酒馆」收到新的私聊消息，点击查看。" else pushContent)
                ext.put("from_user_id", fromUserId)
                ext.put("cafe_id", cafeId)
            } catch (e: JSONException) {
                //do nothing
            }
            message.setAttribute("em_apns_ext", ext)
            // This is only an initial value. It is overwritten inside flatMap once the recipient's
            // push setting arrives.
            message.setAttribute("em_ignore_notification", ignoreNotification)
            retrieveUserChatPushSetting(userId).observeOn(AndroidSchedulers.mainThread()).flatMap {
                message.setAttribute("em_ignore_notification", ignoreNotification || !it)
                sendMessageWithLoginObservable(message)
            }.doOnNext {
                // On success it posts the success event first and then reports to the censor API.
                // Push-lookup errors already map to false, so doOnError only sees login or send
                // failures, and those post SendMessageFailedEvent.
                RxBus.post(SendMessageSuccessfullyEvent(conversationId, content, message.msgTime))
            }.doOnNext { reportDataEvent(topicId, content, userId) }.doOnError {
                RxBus.post(SendMessageFailedEvent(conversationId, content, message.msgTime))
            }
        } else {
            Observable.error(IllegalStateException("您的信息中包含敏感词，发送失败"))
        }
    }

    /**
     * The caller supplies the message. isGroupChat switches chatType to GroupChat and sets extern
     * to "gk_em_apns"; private chats get an empty Gson JsonObject. Returns a per-status stream
     * (INPROGRESS for each progress step, then SUCCESS) instead of a Boolean, and posts no bus
     * events.
     */
    fun sendMessageWithPush(conversationId: String? = null, message: EMMessage, isGroupChat: Boolean, pushName: String? = "示例应用", pushContent: String? = "收到新的私聊消息，点击查看", fromUserId: String? = null, userId: String? = null, cafeId: String? = null, ignoreNotification: Boolean = true): Observable<EMMessageWithImmediateStatus> {
        if (isGroupChat) message.chatType = EMMessage.ChatType.GroupChat
        val ext = JSONObject()
        val json = JsonObject()
        try {
            ext.put("type", "message_chat")
            ext.put("from_user_id", fromUserId)
        } catch (e: JSONException) {
        }

        try {
            ext.put("extern", if (isGroupChat) "gk_em_apns" else json)
            ext.put("em_push_name", pushName)
            ext.put("em_push_content", if (!cafeId.isNullOrEmpty()) "在「街角酒馆」收到新的私聊消息，点击查看。" else pushContent)
            ext.put("from_user_id", fromUserId)
            ext.put("cafe_id", cafeId)
        } catch (e: JSONException) {
        }
        message.setAttribute("em_apns_ext", ext)
        message.setAttribute("em_ignore_notification", ignoreNotification)
        return retrieveUserChatPushSetting(userId).observeOn(AndroidSchedulers.mainThread()).flatMap {
            message.setAttribute("em_ignore_notification", ignoreNotification || !it)
            // Uses the status-emitting path, so failures arrive as EMMessageSendFailedException
            // carrying FAIL status.
            sendMessageAfterLogin(message)
        }
    }

    fun sendChatVoiceMessage(conversationId: String, voiceFilePath: String, voiceTimeMilliSeconds: Long, topicId: String? = null, pushName: String? = "示例应用", pushContent: String? = "收到新的私聊消息，点击查看", fromUserId: String? = null, userId: String? = null, cafeId: String? = null, ignoreNotification: Boolean = true): Observable<Boolean> {
        // The duration is rounded to whole seconds. For example, 2499 ms gives 2.499, which rounds
        // to 2, and 2500 ms gives 2.5, which rounds to 3.
        val message = EMMessage.createVoiceSendMessage(voiceFilePath, (voiceTimeMilliSeconds / 1000f).roundToInt(), conversationId)
        val ext = JSONObject()
        val json = JsonObject()
        try {
            ext.put("type", "message_chat")
            ext.put("from_user_id", fromUserId)
        } catch (e: JSONException) {
        }
        try {
            ext.put("extern", json)
            ext.put("em_push_name", pushName)
            ext.put("em_push_content", if (!cafeId.isNullOrEmpty()) "在「街角酒馆」收到新的私聊消息，点击查看。" else pushContent)
            ext.put("from_user_id", fromUserId)
            ext.put("cafe_id", cafeId)
        } catch (e: JSONException) {
            //do nothing
        }
        message.setAttribute("em_apns_ext", ext)
        message.setAttribute("em_ignore_notification", ignoreNotification)


        // The message is stored in the local Chat conversation (created if absent) and announced
        // as a ChatMessageItem before sending, so it can show as pending at once. A null client or
        // chat manager skips the insert without error.
        EMClient.getInstance()?.chatManager()?.getConversation(conversationId, EMConversation.EMConversationType.Chat, true)?.insertMessage(message)
        pendingMessageIds.add(message.msgId)
        RxBus.post(ChatMessageItem(message))
        return retrieveUserChatPushSetting(userId).observeOn(AndroidSchedulers.mainThread()).flatMap {
            message.setAttribute("em_ignore_notification", ignoreNotification || !it)
            sendMessageWithLoginObservable(message)
        }.doOnNext {
            // The success event uses a fixed voice placeholder as its preview text instead of the
            // file path.
            RxBus.post(SendMessageSuccessfullyEvent(message.conversationId(), "[语音]", message.msgTime))
        }.doOnNext {
            val messageBody = message.body
            // remoteUrl is read only after success, when the upload has finished. A body that is
            // not a voice body gives null.
            val audioUrl = (messageBody as? EMVoiceMessageBody)?.remoteUrl
            reportDataEvent(topicId, audioUrl, userId, "audio")
        }.doOnTerminate { pendingMessageIds.remove(message.msgId) }
    }

    fun sendChatRoomText(chatRoomId: String, content: String): Observable<Boolean> {
        // Same check and payload as sendGroupText, but there is no censor report. MessageWrapper
        // is posted after success.
        return if (PurifierHelper.getLevel(content) == "normal") {
            val message = EMMessage.createTxtSendMessage(content, chatRoomId)
            message.chatType = EMMessage.ChatType.GroupChat
            val ext = JSONObject()
            try {
                ext.put("extern", "gk_em_apns")
                ext.put("em_push_name", "示例应用")
                ext.put("em_push_content", "您有一条来自聚会的消息")
            } catch (e: JSONException) {
                //do nothing
            }
            message.setAttribute("em_apns_ext", ext)
            message.setAttribute("em_ignore_notification", true)
            sendMessageWithLoginObservable(message).doOnNext { RxBus.post(MessageWrapper(message)) }
        } else {
            Observable.error(IllegalStateException("您的信息中包含敏感词，发送失败"))
        }
    }

    fun sendGroupTextChecked(groupId: String, content: String): Observable<Boolean> {
        // Same as sendGroupText without the censor report or any bus event.
        return if (PurifierHelper.getLevel(content) == "normal") {
            val message = EMMessage.createTxtSendMessage(content, groupId)
            message.chatType = EMMessage.ChatType.GroupChat
            val ext = JSONObject()
            try {
                ext.put("extern", "gk_em_apns")
                ext.put("em_push_name", "示例应用")
                ext.put("em_push_content", "您有一条来自聚会的消息")
            } catch (e: JSONException) {
                //do nothing
            }
            message.setAttribute("em_apns_ext", ext)
            message.setAttribute("em_ignore_notification", true)
            sendMessageWithLoginObservable(message)
        } else {
            Observable.error(IllegalStateException("您的信息中包含敏感词，发送失败"))
        }
    }

    fun sendStationAnswer(groupId: String, content: String): Observable<Boolean> {
        // Has no sensitive-word check. The extension_type tag marks the text as a station answer.
        val message = EMMessage.createTxtSendMessage(content, groupId)
        message.chatType = EMMessage.ChatType.GroupChat
        message.setAttribute("extension_type", "station_answer")
        val ext = JSONObject()
        try {
            ext.put("extern", "gk_em_apns")
            ext.put("em_push_name", "示例应用")
            ext.put("em_push_content", "您有一条来自聚会的消息")
        } catch (e: JSONException) {
            //do nothing
        }
        message.setAttribute("em_apns_ext", ext)
        message.setAttribute("em_ignore_notification", true)
        return sendMessageWithLoginObservable(message)
    }

    fun sendSysInfo(groupId: String, content: String): Observable<Boolean> {
        // Has no sensitive-word check. gk_conference_op is fixed to gk_sysinfo.
        val message = EMMessage.createTxtSendMessage(content, groupId)
        message.chatType = EMMessage.ChatType.GroupChat
        message.setAttribute("gk_conference_op", "gk_sysinfo")
        val ext = JSONObject()
        try {
            ext.put("extern", "gk_em_apns")
            ext.put("em_push_name", "示例应用")
            ext.put("em_push_content", "您有一条来自聚会的消息")
        } catch (e: JSONException) {
            //do nothing
        }
        message.setAttribute("em_apns_ext", ext)
        message.setAttribute("em_ignore_notification", true)
        return sendMessageWithLoginObservable(message)
    }

    fun sendGroupVoiceMessage(groupId: String, voiceFilePath: String, voiceTimeMilliSeconds: Long): Observable<Boolean> {
        // Uses the same local insert and pending-id tracking as sendChatVoiceMessage, but in a
        // GroupChat conversation. There is no push lookup, and MessageWrapper is posted on
        // success.
        val message = EMMessage.createVoiceSendMessage(voiceFilePath, (voiceTimeMilliSeconds / 1000f).roundToInt(), groupId)
        message.chatType = EMMessage.ChatType.GroupChat
        val ext = JSONObject()
        val json = JsonObject()
        try {
            ext.put("extern", json)
            ext.put("em_push_name", "示例应用")
            ext.put("em_push_content", "您有一条来自聚会的消息")
        } catch (e: JSONException) {
            //do nothing
        }
        message.setAttribute("em_apns_ext", ext)
        message.setAttribute("em_ignore_notification", true)
        EMClient.getInstance()?.chatManager()?.getConversation(groupId, EMConversation.EMConversationType.GroupChat, true)?.insertMessage(message)
        pendingMessageIds.add(message.msgId)
        RxBus.post(ChatMessageItem(message))
        return sendMessageWithLoginObservable(message).doOnNext { RxBus.post(MessageWrapper(message)) }.doOnTerminate { pendingMessageIds.remove(message.msgId) }
    }

    fun sendViewUserProfileCommand(chatId: String, userId: String, myUserId: String): Observable<Boolean> {
        val message = EMMessage.createSendMessage(EMMessage.Type.CMD)
        message.chatType = EMMessage.ChatType.ChatRoom
        message.to = chatId
        // The CMD body has a null action; the operation and user ids are carried entirely in
        // attributes.
        val cmdBody = EMCmdMessageBody(null)
        message.addBody(cmdBody)
        message.setAttribute("gk_conference_op", "gk_cafe_view_user_profile")
        message.setAttribute("gk_conference_user_id", userId)
        message.setAttribute("from_user_id", myUserId)
        return sendMessageWithLoginObservable(message)
    }

    fun resentMessage(message: EMMessage, userId: String?, ignoreNotification: Boolean): Observable<Boolean> {
        // Resets the status to INPROGRESS and saves it with updateMessage in the Chat conversation
        // keyed by conversationId. MessageHolder is then posted so the existing item can be
        // redrawn as sending.
        message.status = EMMessage.Status.INPROGRESS
        EMClient.getInstance()?.chatManager()?.getConversation(message.conversationId(), EMConversation.EMConversationType.Chat, true)?.updateMessage(message)
        pendingMessageIds.add(message.msgId)
        RxBus.post(MessageHolder(message))
        return retrieveUserChatPushSetting(userId).observeOn(AndroidSchedulers.mainThread()).flatMap {
            message.setAttribute("em_ignore_notification", ignoreNotification || !it)
            sendMessageWithLoginObservable(message)
        }.doOnNext {
            // Posts the voice placeholder preview and reports the remote URL (null for non-voice
            // bodies) for any resent message.
            RxBus.post(SendMessageSuccessfullyEvent(message.conversationId(), "[语音]", message.msgTime))
        }.doOnNext {
            val messageBody = message.body
            val audioUrl = (messageBody as? EMVoiceMessageBody)?.remoteUrl
            reportDataEvent(null, audioUrl, userId, "audio")
        }.doOnTerminate { pendingMessageIds.remove(message.msgId) }
    }

    fun retrySendMessage(message: EMMessage): Observable<Boolean> {
        message.status = EMMessage.Status.INPROGRESS
        // Group retry: the conversation is keyed by message.to as a GroupChat. There is no push
        // lookup, and success posts MessageWrapper.
        EMClient.getInstance()?.chatManager()?.getConversation(message.to, EMConversation.EMConversationType.GroupChat, true)?.updateMessage(message)
        pendingMessageIds.add(message.msgId)
        RxBus.post(MessageHolder(message))
        return sendMessageWithLoginObservable(message).doOnNext { RxBus.post(MessageWrapper(message)) }.doOnTerminate { pendingMessageIds.remove(message.msgId) }
    }

    private fun sendMessageObservable(message: EMMessage): Observable<Boolean> {
        // The callback is installed before sendMessage so no status event is missed. Each
        // subscription calls sendMessage again.
        return Observable.unsafeCreate<Boolean> { subscriber ->
            message.setMessageStatusCallback(MessageStatusCallback(subscriber))
            EMClient.getInstance().chatManager().sendMessage(message)
        }
    }

    fun sendMessageWithLoginObservable(message: EMMessage): Observable<Boolean> {
        // Nothing is sent until login emits. flatMap then starts the send on the main thread once
        // for each item login emits.
        return HXAccountHelper.loginHxAccountFor().observeOn(AndroidSchedulers.mainThread()).flatMap { sendMessageObservable(message) }
    }

    // Emits the message with its current status on every progress step and on success
    private fun sendMessageWithStatus(message: EMMessage): Observable<EMMessageWithImmediateStatus> {
        return Observable.unsafeCreate<EMMessageWithImmediateStatus> { subscriber ->
            message.setMessageStatusCallback(object : EMCallBack {
                override fun onError(error: Int, errorMsg: String) {
                    DebugLog.debug("ChatManagerUtils", "sendMessage onError: error = $error, errorMsg = $errorMsg")
                    // Unlike MessageStatusCallback, the failure carries the message with FAIL
                    // status, the SDK code and the ErrorMessages description.
                    subscriber.onError(EMMessageSendFailedException(EMMessageWithImmediateStatus(message, EMMessage.Status.FAIL),
                            error, ErrorMessages.describeError(error, errorMsg)))
                    // The bus event follows the subscriber's error, and only for USER_NOT_LOGIN.
                    if (error == EMError.USER_NOT_LOGIN) RxBus.post(ServiceChatUtils())
                }

                override fun onProgress(progress: Int, status: String?) {
                    DebugLog.debug("ChatManagerUtils", "sendMessage onProgress: progress = $progress, status = $status")
                    subscriber.onNext(EMMessageWithImmediateStatus(message, EMMessage.Status.INPROGRESS))
                }

                override fun onSuccess() {
                    DebugLog.debug("ChatManagerUtils", "sendMessage onSuccess")
                    subscriber.onNext(EMMessageWithImmediateStatus(message, EMMessage.Status.SUCCESS))
                    subscriber.onCompleted()
                }
            })
            EMClient.getInstance().chatManager().sendMessage(message)
        }
    }

    private fun sendMessageAfterLogin(message: EMMessage): Observable<EMMessageWithImmediateStatus> {
        // The status-stream counterpart of sendMessageWithLoginObservable; inside this object it
        // is called only from sendMessageWithPush.
        return HXAccountHelper.loginHxAccountFor().observeOn(AndroidSchedulers.mainThread()).flatMap { sendMessageWithStatus(message) }
    }

    /**
     * Handles the send for one friend. Success maps to StringPair(userId, conversationId). A
     * HyphenateException with code 210 becomes StringPair with false, so the share continues. Any
     * other error is rethrown from onErrorReturn and ends the merged stream.
     */
    private object ShareUserFanOut : Func1<Pair<String, EMMessage>, Observable<StringPair>> {
        override fun call(pair: Pair<String, EMMessage>): Observable<StringPair> = MessageSender.sendMessageWithLoginObservable(pair.second)
                .map(ShareUserResultMapper(pair))
                .onErrorReturn(ShareUserErrorMapper(pair))

        private class ShareUserResultMapper(private val pair: Pair<String, EMMessage>) : Func1<Boolean, StringPair> {
            override fun call(result: Boolean): StringPair = StringPair(pair.first, pair.second.conversationId())
        }

        private class ShareUserErrorMapper(private val pair: Pair<String, EMMessage>) : Func1<Throwable, StringPair> {
            override fun call(e: Throwable): StringPair {
                val hxError = e as? HyphenateException
                // A throwable that is not a HyphenateException gives a null errorCode, which is
                // not 210, so it is rethrown as well.
                if (hxError?.errorCode != 210) throw e
                return StringPair(pair.first, pair.second.conversationId(), false)
            }
        }
    }

    /**
     * Applies the same success and code-210 mapping as ShareUserFanOut to square-post shares.
     */
    private object SquarePostFanOut : Func1<Pair<String, EMMessage>, Observable<StringPair>> {
        override fun call(pair: Pair<String, EMMessage>): Observable<StringPair> = MessageSender.sendMessageWithLoginObservable(pair.second)
                .map(SquarePostResultMapper(pair))
                .onErrorReturn(SquarePostErrorMapper(pair))

        private class SquarePostResultMapper(private val pair: Pair<String, EMMessage>) : Func1<Boolean, StringPair> {
            override fun call(result: Boolean): StringPair = StringPair(pair.first, pair.second.conversationId())
        }

        private class SquarePostErrorMapper(private val pair: Pair<String, EMMessage>) : Func1<Throwable, StringPair> {
            override fun call(e: Throwable): StringPair {
                val hxError = e as? HyphenateException
                if (hxError?.errorCode != 210) throw e
                return StringPair(pair.first, pair.second.conversationId(), false)
            }
        }
    }

    /**
     * Applies the same success and code-210 mapping as ShareUserFanOut to study-room shares.
     */
    private object StudyRoomFanOut : Func1<Pair<String, EMMessage>, Observable<StringPair>> {
        override fun call(pair: Pair<String, EMMessage>): Observable<StringPair> = MessageSender.sendMessageWithLoginObservable(pair.second)
                .map(StudyRoomResultMapper(pair))
                .onErrorReturn(StudyRoomErrorMapper(pair))

        private class StudyRoomResultMapper(private val pair: Pair<String, EMMessage>) : Func1<Boolean, StringPair> {
            override fun call(result: Boolean): StringPair = StringPair(pair.first, pair.second.conversationId())
        }

        private class StudyRoomErrorMapper(private val pair: Pair<String, EMMessage>) : Func1<Throwable, StringPair> {
            override fun call(e: Throwable): StringPair {
                val hxError = e as? HyphenateException
                if (hxError?.errorCode != 210) throw e
                return StringPair(pair.first, pair.second.conversationId(), false)
            }
        }
    }

    /**
     * Resolves whether the recipient accepts chat pushes. A null or empty userId gives false
     * without a network call, which makes callers set em_ignore_notification to true.
     */
    private fun retrieveUserChatPushSetting(userId: String?): Observable<Boolean> =
            if (userId.isNullOrEmpty()) {
                Observable.just(false)
            } else {
                // isPushChatMsg must be exactly true; a null response or field gives false. The
                // call runs on the io scheduler, and any error also becomes false, so the lookup
                // never fails a send.
                RetrofitClient.getInstance().create(AccountApi::class.java).getAccountSimple(null, userId).subscribeOn(Schedulers.io()).map { it?.isPushChatMsg == true }
                        .onErrorReturn { false }
            }

    /**
     * Fire-and-forget: it subscribes at once on the io scheduler and callers do not wait for the
     * result. Success goes to NoopAction, and errors are passed to IgnoreThrowableAction.
     */
    fun reportDataEvent(topicId: String?, content: String?, userId: String? = null, dataType: String = "text") {
        val api = RetrofitClient.getInstance().create(ChatCensorApi::class.java)
        val request = MessageRequest()
        request.setTopicId(topicId)
        request.setDataType(dataType)
        request.setContent(content)
        request.setToUserId(userId)
        api.sendChatToCensor(null, request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoopAction, IgnoreThrowableAction())
    }

    /**
     * Success handler that discards the returned OkFlag.
     */
    private object NoopAction : Action1<OkFlag> {
        override fun call(t: OkFlag?) = Unit
    }
}
