/*
 * Serializable pair of room id and title, mapped by Gson from the room_id and title keys.
 */
package com.dorveria.handshake.feature.studyroom.helper

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StudyRoomBrief(
    @SerializedName("room_id")
    val roomId: String,
    @SerializedName("title")
    val title: String
) : Serializable
