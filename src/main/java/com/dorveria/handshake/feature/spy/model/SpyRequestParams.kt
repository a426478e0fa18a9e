/*
 * Mutable parameter set carried as SpyActionRequest.data; every property is a nullable String
 * under a snake_case JSON key, and the class itself requires none of them.
 */
package com.dorveria.handshake.feature.spy.model

import com.google.gson.annotations.SerializedName

class SpyRequestParams {

    @SerializedName("room_id")
    var roomId: String? = null

    @SerializedName("to_user_id")
    var toUserId: String? = null

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("word")
    var word: String? = null

    @SerializedName("round")
    var round: String? = null

    @SerializedName("action")
    var action: String? = null

    @SerializedName("purpose")
    var purpose: String? = null

    @SerializedName("exclude_room_id")
    var excludeRoomId: String? = null

    companion object
}
