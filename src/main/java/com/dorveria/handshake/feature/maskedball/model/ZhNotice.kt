/*
 * Gson-mapped notice summary holding nickname, avatar, update time as a Long, latest message and
 * unread count, all nullable; avatar alone is read-only.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.google.gson.annotations.SerializedName

data class ZhNotice(
        @SerializedName("nickname")
        var nickname: String?,
        @SerializedName("avatar")
        val avatar: String?,
        @SerializedName("update_date")
        var updateDate: Long?,
        @SerializedName("latest_message")
        var latestMessage: String?,
        @SerializedName("unread_count")
        var unreadCount: Int?
)
