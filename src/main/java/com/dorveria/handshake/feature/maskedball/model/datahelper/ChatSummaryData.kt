/*
 * Holds the chat list state that Gson fills in. Summaries are kept in insertion order, keyed by
 * friendHxId, and idMap maps friendId to the same hx id so a summary can also be found by user id.
 * Summaries arrive through addChatSummaries, which merges, or replaceChatSummaries, which resets
 * first; both keep the two maps in step. The clear methods set unread counts to null and leave the
 * entries in place, and hasUnreadNotice reads those counts. clear resets summaries, the notice and
 * the greet count, but keeps isNotificationOpen and friendTopicNotice.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.module.notification.helper.CloseNotificationHintManager
import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.feature.maskedball.model.FeatureViewStatus
import com.dorveria.handshake.feature.maskedball.model.ZhNotice
import com.dorveria.handshake.model4.GreetCount

class ChatSummaryData {

    @SerializedName("chat_summary_map")
    private var summaryMap: LinkedHashMap<String, ChatSummary>? = null

    /**
     * Gson leaves summaryMap null when the JSON lacks the key, so this getter creates and stores
     * an empty map on first use; callers can then read and write through it without null checks.
     */
    private val chatSummaryMap: LinkedHashMap<String, ChatSummary>
        get() {
        var map: LinkedHashMap<String, ChatSummary>? = summaryMap
        if (map == null) {
            map = LinkedHashMap()
            summaryMap = map
        }
        return map
    }

    @SerializedName("zh_notice")
    private var zhNotice: ZhNotice? = null

    @SerializedName("greet_user_num")
    private var greetUserNum: GreetCount? = null

    @SerializedName("friend_topic_notice")
    var friendTopicNotice: FeatureViewStatus? = null

    @SerializedName("is_notification_open")
    private var isNotificationOpen: Boolean? = null

    // user_id -> hx_id
    @SerializedName("id_map")
    private val idMap = HashMap<String, String>()

    val chatSummaries: List<ChatSummary>
        get() {
        // Returns a fresh list in insertion order, so changing the list does not touch the map; an
        // empty map gives an empty list.
        val chatSummaries = ArrayList<ChatSummary>()
        if (!chatSummaryMap.isEmpty()) {
            chatSummaries.addAll(chatSummaryMap.values)
        }
        return chatSummaries
    }

    val hasUnreadNotice: Boolean
        get() {
        // Counts are only checked when isNotificationOpen is null or false and the hint manager
        // agrees; for example, isNotificationOpen == true always yields false here.
        if (isNotificationOpen != true
                && CloseNotificationHintManager.shouldShowCloseNotificationHint()) {

            // The elvis operator binds tighter than the comparison, so this is (unreadCount ?: 0)
            // > 0, and a null count counts as zero.
            if (zhNotice?.unreadCount ?: 0 > 0) {
                return true
            }

            if (greetUserNum?.count ?: 0 > 0) {
                return true
            }

            // Reads summaryMap directly rather than the lazy getter, so a null map counts as no
            // unread and no map is created.
            val unreadSummary = summaryMap?.values?.any {
                (it.unreadCount ?: 0) > 0
            } ?: false
            if (unreadSummary) {
                return true
            }
        }
        return false
    }

    fun getChatSummary(hxId: String?): ChatSummary? {
        return if (hxId != null) chatSummaryMap[hxId] else null
    }

    fun getZhNotice(): ZhNotice? {
        return zhNotice
    }

    fun clearZhNotice() {
        // Setting the count to null is read as zero by hasUnreadNotice; nothing happens when there
        // is no notice.
        zhNotice?.unreadCount = null
    }

    fun getGreetUserNum(): GreetCount? {
        return greetUserNum
    }

    fun clearGreetUserNum() {
        greetUserNum?.count = null
    }

    fun clearSummaryBadge(hxId: String?) {
        // Null or empty ids are ignored, as are ids with no matching summary.
        if (!hxId.isNullOrEmpty()) {
            val summary = chatSummaryMap[hxId]
            summary?.unreadCount = null
        }
    }

    fun updateSummaryRemark(userId: String?, remark: String?) {
        if (!userId.isNullOrEmpty()) {
            // Summaries are keyed by hx id, so the user id is resolved through idMap first; an
            // unknown user id changes nothing.
            val hxId = idMap[userId]
            if (hxId != null) {
                val chatSummary = chatSummaryMap[hxId]
                if (chatSummary != null) {
                    chatSummary.friendRemark = remark
                }
            }
        }
    }

    fun setZhNotice(zhNotice: ZhNotice?) {
        this.zhNotice = zhNotice
    }

    fun setGreetUserNum(greetUserNum: GreetCount?) {
        this.greetUserNum = greetUserNum
    }

    fun addChatSummaries(newChatSummaryList: List<ChatSummary>?) {
        if (newChatSummaryList != null) {
            for (chatSummary in newChatSummaryList) {
                // Both ids must be non-null or `!!` throws. A repeated friendHxId replaces the
                // earlier summary but keeps that key's original position in the LinkedHashMap.
                chatSummaryMap[chatSummary.friendHxId!!] = chatSummary
                idMap[chatSummary.friendId!!] = chatSummary.friendHxId
            }
        }
    }

    fun replaceChatSummaries(newChatSummaryList: List<ChatSummary>?) {
        // Both maps are emptied first so entries from the previous list do not survive a
        // replacement.
        chatSummaryMap.clear()
        idMap.clear()

        if (newChatSummaryList != null) {
            for (chatSummary in newChatSummaryList) {
                chatSummaryMap[chatSummary.friendHxId!!] = chatSummary
                idMap[chatSummary.friendId!!] = chatSummary.friendHxId
            }
        }
    }

    fun updateNotificationOpen(isNotification: Boolean?): Boolean {
        // Returns true only on an actual change; for example, null to false returns true and false
        // to false returns false. setNotificationOpen assigns without reporting.
        if (isNotification != isNotificationOpen) {
            isNotificationOpen = isNotification
            return true
        }
        return false
    }

    fun setNotificationOpen(notificationOpen: Boolean?) {
        isNotificationOpen = notificationOpen
    }

    fun getMappedId(hxId: String?): String? {
        return if (hxId != null) {
            // Found through the stored summary's friendId, not through idMap.
            val chatSummary = chatSummaryMap[hxId]
            chatSummary?.friendId
        } else {
            null
        }
    }

    fun clear() {
        // Passing null clears both maps and adds nothing.
        replaceChatSummaries(null)
        zhNotice = null
        greetUserNum = null
    }
}
