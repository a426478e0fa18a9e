/*
 * Associate variant that links a post to a study room, with its hint text.
 */
package com.dorveria.handshake.square.model

import com.google.gson.annotations.SerializedName

class StudyRoomAssociate(
        @SerializedName("room_id") val roomId: String,
        @SerializedName("hint") val defaultText: String) : Associate()
