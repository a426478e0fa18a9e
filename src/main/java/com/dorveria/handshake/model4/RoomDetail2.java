/*
 * Parsed room detail with status strings, dates, duration, form, intro and three separate
 * identifiers: id, room_id and room_chat_id. Only the crowd type, id, name and the two room ids
 * have getters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomDetail2 {
    @SerializedName("apply_status")
    private String applyStatus;
    @SerializedName("crowd_type")
    private String crowdType;
    /**
     * date_now and date_started arrive as strings, so any time arithmetic must parse them first.
     */
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("date_started")
    private String dateStarted;
    /**
     * Boxed Integer, null when the duration key is absent.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("form")
    private String form;
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("name")
    private String name;
    @SerializedName("result_status")
    private String resultStatus;
    @SerializedName("room_chat_id")
    private String roomChatId;
    @SerializedName("room_id")
    private String roomId;

    public String getCrowdType() {
        return crowdType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoomChatId() {
        return roomChatId;
    }

    public String getRoomId() {
        return roomId;
    }
}
