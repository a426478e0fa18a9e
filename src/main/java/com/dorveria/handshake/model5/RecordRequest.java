/*
 * Request body with a record user id and a room id, each set through its setter and written by
 * Gson under record_user_id and room_id.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class RecordRequest {
    @SerializedName("record_user_id")
    private String recordUserId;

    @SerializedName("room_id")
    private String roomId;

    public void setRecordUserId(String recordUserId) {
        this.recordUserId = recordUserId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
