/*
 * Gson-mapped user card with id and avatar; isFriend defaults to true when the card is constructed
 * in code.
 */
package com.dorveria.handshake.square.model

import com.google.gson.annotations.SerializedName

class UserCard(
        @SerializedName("user_id") val userId: String,
        @SerializedName("user_avatar") val avatar: String,
        @SerializedName("is_friend") val isFriend: Boolean = true)
