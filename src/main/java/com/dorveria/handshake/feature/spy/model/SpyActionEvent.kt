/*
 * Gson-mapped incoming action message that pairs an action name (zh_action) with a SpyRoomState
 * payload (zh_data) and the sender's id.
 */
package com.dorveria.handshake.feature.spy.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SpyActionEvent : Serializable {

    @SerializedName("zh_action")
    val action: String? = null

    @SerializedName("zh_data")
    val data: SpyRoomState? = null

    @SerializedName("from_user_id")
    val fromUserId: String? = null

    companion object
}
