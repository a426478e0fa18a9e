/*
 * Holds one application record read from JSON by Gson, with each field bound to the snake_case key
 * in its annotation. Plain ids (inviter_id, room_id, topic_id) sit beside the nested inviter, room
 * and topic objects, and any key missing from the payload leaves its field null.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class Application2 {
    @SerializedName("application_id")
    private String applicationId;

    @SerializedName("code")
    private String code;

    @SerializedName("current_status")
    private String currentStatus;

    @SerializedName("id")
    private String id;

    @SerializedName("inviter")
    private InviterInfo inviter;

    @SerializedName("inviter_id")
    private String inviterId;

    @SerializedName("room")
    private RoomSession room;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("topic")
    private TopicOverview topic;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;
}
