/*
 * Serializable room reference with an id and a chat room id, both nullable.
 */
package com.dorveria.handshake.feature.spy.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SpyRoom : Serializable {

    @SerializedName("id")
    val id: String? = null

    @SerializedName("chat_room_id")
    val chatRoomId: String? = null
}
