/*
 * Keeps chat summaries keyed by friendId in a Gson-mapped LinkedHashMap, plus a set of selected
 * user ids that Gson skips because it is transient. setChatSummaries replaces the map contents,
 * mergeChatSummaries adds to them, and getSelectedSummaries joins the selected ids against the
 * map.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.maskedball.model.ChatSummary

class ChatSummaryHolder {
    @SerializedName("chat_summary_map")
    private var chatSummaryMap: LinkedHashMap<String, ChatSummary>? = null

    @Transient
    private val selectedUserIds = HashSet<String>()

    fun mergeChatSummaries(value: List<ChatSummary>?) {
        // Existing entries stay. A repeated friendId overwrites its entry but keeps its original
        // iteration position, and null or empty ids are dropped.
        val map = chatSummaryMap ?: LinkedHashMap<String, ChatSummary>()
        value?.forEach {
            val userId = it.friendId
            if (userId.isNullOrEmpty().not()) {
                map[userId] = it
            }
        }
        chatSummaryMap = map
    }

    fun getChatSummaries(): List<ChatSummary>? {
        return chatSummaryMap?.values?.toList()
    }

    fun setChatSummaries(value: List<ChatSummary>?) {
        // The map is cleared in place, so a null value leaves an empty map and hasChatSummaries
        // then returns false.
        val map = chatSummaryMap?.also {
            it.clear()
        } ?: LinkedHashMap()
        value?.forEach {
            val userId = it.friendId
            if (userId.isNullOrEmpty().not()) {
                map[userId] = it
            }
        }
        chatSummaryMap = map
    }

    fun getSelectedSummaries(): List<ChatSummaryItem> {
        val result = ArrayList<ChatSummaryItem>()
        // HashSet order is unspecified, so the result order is too. Ids with no stored summary are
        // skipped: selected ids {a, b} with only a stored yield one item.
        selectedUserIds.forEach { userId ->
            val chatSummary = chatSummaryMap?.get(userId) ?: return@forEach
            val summary = chatSummary.friendId
            if (summary.isNullOrEmpty().not()) {
                // userId gets friendId and summary gets friendHxId.
                result.add(ChatSummaryItem(summary, chatSummary.friendHxId))
            }
        }
        return result
    }

    fun hasChatSummaries(): Boolean {
        return chatSummaryMap.isNullOrEmpty().not()
    }

    fun hasSelectedUsers(): Boolean {
        return selectedUserIds.isNotEmpty()
    }

    fun isSelectedUser(userId: String): Boolean {
        return selectedUserIds.contains(userId)
    }

    fun setUserSelected(userId: String, selected: Boolean) {
        if (selected) {
            selectedUserIds.add(userId)
        } else if (selectedUserIds.contains(userId).not()) {
            return
        } else {
            selectedUserIds.remove(userId)
        }
    }

    fun clearSelectedUsers() {
        selectedUserIds.clear()
    }

    class ChatSummaryItem(val userId: String, val summary: String?)
}
