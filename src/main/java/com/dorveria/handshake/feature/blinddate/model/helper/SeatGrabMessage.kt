package com.dorveria.handshake.feature.blinddate.model.helper

import com.google.gson.annotations.SerializedName

/**
 * The ext of a "gk_grab_seat" room command: who grabbed a seat in which room.
 */
class SeatGrabMessage(
    @SerializedName("room_id")
    val roomId: String? = null,

    @SerializedName("user_id")
    val userId: String? = null
)
