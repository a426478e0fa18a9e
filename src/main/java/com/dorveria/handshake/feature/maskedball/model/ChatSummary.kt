/*
 * Gson model of one conversation summary with a friend: IDs, nickname, remark, avatar, latest
 * message, unread count, friendship value, online state and where the row came from. Most fields
 * are nullable, and several are vars that may be changed after parsing. Two read-only properties
 * give defaults for display. equals, hashCode and toString are written by hand over all thirteen
 * stored fields, so two summaries count as equal only when every field matches.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.google.gson.annotations.SerializedName

class ChatSummary(
        /**
         * 好友的环信ID
         */
        @SerializedName("friend_hx_id")
        val friendHxId: String?,

        /**
         * 主题ID
         */
        @SerializedName("topic_id")
        val topicId: String?,

        /**
         * 好友ID
         */
        @SerializedName("friend_id")
        val friendId: String?,

        /**
         * 好友昵称
         */
        @SerializedName("friend_nickname")
        val friendNickname: String?,

        /**
         * 好友备注
         */
        @SerializedName(value = "friend_remark")
        var friendRemark: String?,

        /**
         * 好友头像
         */
        @SerializedName(value = "friend_avatar")
        val friendAvatar: String?,

        /**
         * 更新时间
         */
        @SerializedName(value = "update_date")
        var updateDate: Long? = null,

        /**
         * 摘要内容
         */
        @SerializedName(value = "latest_message")
        var latestMessage: String? = null,

        /**
         * 未读消息数
         */
        @SerializedName(value = "unread_count")
        var unreadCount: Int? = null,

        /**
         * 友好度
         */
        @SerializedName(value = "friendship_num")
        private var friendshipNumOrNull: Int? = null,

        /**
         * 是否是朋友
         */
        @SerializedName(value = "is_friend")
        var isFriend: Boolean? = null,

        /**
         * 该条摘要数据来源
         */
        @SerializedName("source")
        var source: String? = null,

        @SerializedName(value = "online_state")
        var onlineState: String? = null
) {
    /**
     * A remark that is null or empty falls back to the nickname. For example, remark "" and
     * nickname "Amy" gives "Amy"; remark "A" gives "A". The result is still null when both are
     * null.
     */
    val displayName get() = if (friendRemark.isNullOrEmpty()) friendNickname else friendRemark

    /**
     * A missing friendship_num reads as 0, while the stored value stays null.
     */
    val friendshipNum get() = friendshipNumOrNull ?: 0

    /**
     * Compares the raw friendshipNumOrNull value, so a summary with null and one with 0 are not
     * equal, even though both report friendshipNum 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ChatSummary) return false

        if (friendHxId != other.friendHxId) return false
        if (topicId != other.topicId) return false
        if (friendId != other.friendId) return false
        if (friendNickname != other.friendNickname) return false
        if (friendRemark != other.friendRemark) return false
        if (friendAvatar != other.friendAvatar) return false
        if (updateDate != other.updateDate) return false
        if (latestMessage != other.latestMessage) return false
        if (unreadCount != other.unreadCount) return false
        if (friendshipNumOrNull != other.friendshipNumOrNull) return false
        if (isFriend != other.isFriend) return false
        if (source != other.source) return false
        if (onlineState != other.onlineState) return false

        return true
    }

    /**
     * Hashes the same thirteen fields as equals, multiplying by 31 at each step and using 0 for
     * nulls, so equal objects hash alike. Changing any var, such as unreadCount, changes the hash,
     * so a summary held in a hash-based set or map must not be changed there.
     */
    override fun hashCode(): Int {
        var result = friendHxId?.hashCode() ?: 0
        result = 31 * result + (topicId?.hashCode() ?: 0)
        result = 31 * result + (friendId?.hashCode() ?: 0)
        result = 31 * result + (friendNickname?.hashCode() ?: 0)
        result = 31 * result + (friendRemark?.hashCode() ?: 0)
        result = 31 * result + (friendAvatar?.hashCode() ?: 0)
        result = 31 * result + (updateDate?.hashCode() ?: 0)
        result = 31 * result + (latestMessage?.hashCode() ?: 0)
        result = 31 * result + (unreadCount?.hashCode() ?: 0)
        result = 31 * result + (friendshipNumOrNull?.hashCode() ?: 0)
        result = 31 * result + (isFriend?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (onlineState?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the raw field under the name friendshipNum, so a missing value shows as null, not 0.
     */
    override fun toString(): String {
        return "ChatSummary(friendHxId=$friendHxId, topicId=$topicId, friendId=$friendId, friendNickname=$friendNickname, friendRemark=$friendRemark, friendAvatar=$friendAvatar, updateDate=$updateDate, latestMessage=$latestMessage, unreadCount=$unreadCount, friendshipNum=$friendshipNumOrNull, isFriend=$isFriend, source=$source, onlineState=$onlineState)"
    }
}
