/*
 * Gson-mapped participant with two id fields, a chat id and two pairs of name and avatar fields.
 * SpyMessageMapper needs a non-empty emchatId and reads only nickname and avatar.
 */
package com.dorveria.handshake.feature.spy.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SpyUser : Serializable {

    @SerializedName("id")
    val id: String? = null

    @SerializedName("user_id")
    val userId: String? = null

    @SerializedName("emchat_id")
    val emchatId: String? = null

    @SerializedName("gender")
    val gender: Int? = null

    @SerializedName("user_nickname")
    val userNickname: String? = null

    @SerializedName("user_avatar")
    val userAvatar: String? = null

    @SerializedName("avatar")
    val avatar: String? = null

    @SerializedName("nickname")
    val nickname: String? = null
}
