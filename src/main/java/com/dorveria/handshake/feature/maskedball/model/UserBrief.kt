/*
 * User summary for Gson and Java serialization: avatar, user ID, nickname and kindness level.
 * Every field is nullable, so missing JSON keys become null.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserBrief(
    @SerializedName("avatar")
       val avatar: String?,
    @SerializedName("user_id")
    val userId: String?,

    /**
     * 昵称
     */
    @SerializedName("nickname")
        val nickname: String?,

    /**
     * 心动值
     */
    @SerializedName("kindness_level")
        val kindnessLevel: Int?
) : Serializable
