package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model; gender arrives as a raw Int and may be null.
 */
class UserProfile {

    @SerializedName("avatar")
    val avatar: String? = null
    @SerializedName("gender")
    val gender: Int? = null

}
