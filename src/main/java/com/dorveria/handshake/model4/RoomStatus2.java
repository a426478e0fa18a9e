/*
 * Status of one room: its id, topic id, status string and member count; only the id has a getter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomStatus2 {
    @SerializedName("id")
    private String id;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("status")
    private String status;
    @SerializedName("member_count")
    private Integer memberCount;

    public String getId() {
        return id;
    }
}
