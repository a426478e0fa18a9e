/*
 * Holds the state of one popup group chat: the bus record and member lists, which Gson reads and
 * writes through SerializedName, plus transient local data. Setting partyMembers or
 * chatCaptainList fills captainMap, which is keyed by chat user id, and updateMessageMap uses that
 * map to attach sender info when it wraps Hyphenate EMMessages. The three load methods return
 * Observables that run on the io scheduler. Each one loads the conversation through EMClient's
 * chat manager, rebuilds the filtered messageMap and reports a message count. As a lifecycle
 * observer it clears the in-memory conversation on destroy.
 */
package com.dorveria.handshake.feature.popup.view.datahelper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.annotations.SerializedName
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.api.model.MatchCandidate
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.popup.model.LoadHxMsgResult
import com.dorveria.handshake.popup.model.PopupChatBus
import com.dorveria.handshake.popup.model.PopupChatMember
import com.dorveria.handshake.popup.model.PopupChatMessage
import rx.Observable
import rx.schedulers.Schedulers

class PopupChatDataHelper : LifecycleObserver {
    @SerializedName("popup_chat_bus")
    var popupChatBus: PopupChatBus? = null

    @SerializedName("quited")
    var quited: Boolean = false

    // region 群成员

    @SerializedName("party_members")
    var partyMembers: List<MatchCandidate>? = null
        set(value) {
            field = value
            // Each assignment rebuilds the lookup, but entries are only added or overwritten,
            // never removed, so members missing from a new list stay in captainMap.
            rebuildMemberMap()
        }

    @SerializedName("chat_captain_list")
    var chatCaptainList: List<CaptainItem>? = null
        set(value) {
            field = value
            rebuildCaptainMap()
        }

    // endregion

    // region online data and conversation

    @SerializedName("retrieve_data_successful")
    var retrieveDataSuccessful: Boolean = false

    /**
     * Set to true only by loadConversation, even when no conversation is found.
     */
    @Transient
    var loading: Boolean = false

    // endregion

    // region local data

    @Transient
    var messageMap: LinkedHashMap<String, PopupChatMessage>? = null
        /**
         * Only updateMessageMap replaces it, always with a new map.
         */
        private set

    /**
     * Members and captains share this map; whichever setter runs last wins for a shared chat id.
     */
    @Transient
    private val captainMap = HashMap<String, PopupChatMember>()

    // endregion

    val chatId: String?
        get() {
            return popupChatBus?.bus?.chatRoomId
        }

    val chatKey: String?
        get() {
            return popupChatBus?.bus?.id
        }

    val popupChatBusId: Long?
        get() {
            return popupChatBus?.restDuration
        }

    val chatName: String?
        get() {
            return popupChatBus?.bus?.stationId
        }

    val chatDescription: String?
        get() {
            return popupChatBus?.bus?.type
        }

    /**
     * Null when partyMembers is null; otherwise a new list, kept in order and possibly empty, of
     * members whose status is "ongoing".
     */
    val ongoingMembers: List<MatchCandidate>?
        get() {
            return partyMembers?.let { members ->
                val ongoings: MutableList<MatchCandidate> = ArrayList()
                members.forEach { member ->
                    if (member.status == "ongoing") {
                        ongoings.add(member)
                    }
                }
                ongoings
            }
        }

    // region public methods

    fun loadConversation(): Observable<LoadHxMsgResult> {
        return Observable.just(chatId)
                .map {
                    val result = LoadHxMsgResult()
                    EMClient.getInstance().let {
                        val cm = it.chatManager()
                        // Stored conversations are loaded so that getConversation can find this
                        // chat.
                        cm.loadAllConversations()
                        // With no conversation the result keeps its defaults and messageMap stays
                        // as it was.
                        cm.getConversation(chatId)?.let conversationExists@{ conversation ->
                            val msgCount = messageMap?.size ?: 0
                            val msgId = conversation.lastMessage?.msgId
                            if (msgId.isNullOrEmpty().not()) {
                                // Fetches up to MAX_FETCH_COUNT stored messages before the last
                                // message.
                                conversation.loadMoreMsgFromDB(msgId, MAX_FETCH_COUNT)
                            }
                            updateMessageMap(conversation.allMessages, it.currentUser)
                            // A net change in map size: 10 entries before and 35 after gives 25,
                            // and fewer valid messages than before would give a negative value.
                            result.updatedMsgCount = (messageMap?.size ?: 0) - msgCount
                            if (conversation.unreadMsgCount > 0) {
                                result.performedMarkMsgRead = true
                                conversation.markAllMessagesAsRead()
                            }
                        }
                    }
                    loading = true
                    result
                }.subscribeOn(Schedulers.io())
    }

    /**
     * Same as loadConversation except that it fetches nothing from the database and leaves loading
     * unchanged.
     */
    fun reloadConversation(): Observable<LoadHxMsgResult> {
        return Observable.just(chatId)
                .map {
                    val result = LoadHxMsgResult()
                    EMClient.getInstance().let {
                        val cm = it.chatManager()
                        cm.loadAllConversations()
                        cm.getConversation(chatId)?.let conversationExists@{ conversation ->
                            val msgCount = messageMap?.size ?: 0
                            updateMessageMap(conversation.allMessages, it.currentUser)
                            result.updatedMsgCount = (messageMap?.size ?: 0) - msgCount
                            if (conversation.unreadMsgCount > 0) {
                                result.performedMarkMsgRead = true
                                conversation.markAllMessagesAsRead()
                            }
                        }
                    }
                    result
                }.subscribeOn(Schedulers.io())
    }

    fun loadMoreMessages(): Observable<LoadHxMsgResult> {
        // Taken when the method is called, not when it is subscribed, from the first entry in
        // insertion order; it is null if the map is null or empty.
        val msgId = messageMap?.values?.firstOrNull()?.emMessage?.msgId
        return Observable.just(msgId)
                .map<LoadHxMsgResult> {
                    val result = LoadHxMsgResult()
                    EMClient.getInstance().let {
                        val cm = it.chatManager()
                        cm.loadAllConversations()
                        cm.getConversation(chatId)?.let conversationExists@{ conversation ->
                            val list = conversation.loadMoreMsgFromDB(msgId, MAX_FETCH_COUNT)
                            // Here the count is the number of rows fetched from the database, not
                            // the change in the map, and the map is rebuilt only when something
                            // was fetched.
                            result.updatedMsgCount = list.size
                            if (list.size > 0) {
                                updateMessageMap(conversation.allMessages, it.currentUser)
                            }
                        }
                    }
                    result
                }.subscribeOn(Schedulers.io())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // delete the conversation in local without deleting the messages from db
        EMClient.getInstance().chatManager().getConversation(chatId)?.clear()
    }

    // endregion

    // region private methods

    fun rebuildMemberMap() {
        // Members missing either id are skipped; the check makes the !! below hold.
        partyMembers?.forEach { member ->
            val userId = member.userId
            val huanxinId = member.userInfo?.emchatId
            if (userId.isNullOrEmpty().not() && huanxinId.isNullOrEmpty().not()) {
                captainMap[huanxinId!!] = PopupChatMember(userId, huanxinId,
                        member.userInfo?.nickname, member.userInfo?.avatar)
            }
        }
    }

    fun rebuildCaptainMap() {
        chatCaptainList?.forEach { item ->
            val huanxinId = item?.captainId
            if (huanxinId.isNullOrEmpty().not()) {
                // Captain entries carry no user id or nickname and are tagged "captain".
                captainMap[huanxinId!!] = PopupChatMember(null, huanxinId, null, item.captainAvatar, "captain")
            }
        }
    }

    private fun updateMessageMap(messages: List<EMMessage>?, currentUserId: String) {
        val existsMessageMap = messageMap
        // Wrappers are reused by msgId, so per-message state survives a rebuild, while messages
        // absent from the new list drop out; the order follows the given list.
        val map = LinkedHashMap<String, PopupChatMessage>()
        messages?.forEach { message ->
            if (isValidMessage(message)) {
                val key = message.msgId
                val popupChatMessage = existsMessageMap?.get(message.msgId)
                        ?: PopupChatMessage(captainMap[message.from], message, message.from == currentUserId)
                map[key] = popupChatMessage
            }
        }
        messageMap = map
    }

    private fun isValidMessage(msg: EMMessage?): Boolean {
        // A null message or a null type counts as invalid.
        msg?.type ?: return false
        return when (msg.type) {
            EMMessage.Type.IMAGE -> true
            EMMessage.Type.TXT -> {
                val conferenceOp = msg.getStringAttribute("gk_conference_op", null)
                val extensionType = msg.getStringAttribute("extension_type", null)
                // Text is kept if it is system info, a station answer, or plain text with neither
                // attribute; a text with any other conference op is dropped.
                conferenceOp == "gk_sysinfo" || extensionType == "station_answer"
                        || (conferenceOp == null && extensionType == null)
            }
            else -> false
        }
    }

    // endregion

    companion object {
        /**
         * Page size for each fetch from the database.
         */
        private const val MAX_FETCH_COUNT = 50
    }

}
