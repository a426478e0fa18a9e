/*
 * Gson model of the reply to an invitations/{code} lookup. Callers branch on getType or getState,
 * which return the same field, and then use the ids that step needs. Every field is a String, ids
 * and status included, and any key absent from the JSON reads as null.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * What an invitation code leads to. type (also read as state) tells the next step, e.g.
 * "just_show_msg", "show_msg_with_choice_listen", "go_to_apply_page", "go_to_my_room" or
 * "go_to_my_apply"; the other fields describe the topic, room and invite it concerns.
 */
public class InvitationData {
    /**
     * type is kept as raw text and no enum maps it, so an unknown value arrives unchanged and each
     * branch compares strings exactly.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private String message;
    @SerializedName("invite_id")
    private String inviteId;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_key")
    private String topicKey;
    @SerializedName("topic")
    private String topic;
    @SerializedName("title")
    private String title;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("chat_room_id")
    private String chatRoomId;
    @SerializedName("apply_id")
    private String applyId;
    @SerializedName("status")
    private String status;
    /**
     * choice is passed through as the server's text and is not parsed here.
     */
    @SerializedName("choice")
    private String choice;

    public String getType() {
        return type;
    }

    public String getState() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getInviteId() {
        return inviteId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicKey() {
        return topicKey;
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getStatus() {
        return status;
    }

    public String getChoice() {
        return choice;
    }
}
