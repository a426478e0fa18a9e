/*
 * Gson request body holding one optional meet id, written under the key meet_id.
 */
package com.dorveria.handshake.mentor.model

import com.google.gson.annotations.SerializedName

class MeetIdRequest {
    @SerializedName ("meet_id")
    private var meetId : String ?= null
}
