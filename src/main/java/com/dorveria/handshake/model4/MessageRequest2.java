/*
 * Outgoing chat message body built through setters: a type and action, text content, audio
 * references, picture keys, mentioned users, an invite code, and room and topic ids. Setters only
 * store values, with no validation or defaults, so the caller decides which fields a message
 * carries. Fields left null are omitted from the JSON under Gson's default settings.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageRequest2 {
    @SerializedName("action")
    private String action;
    @SerializedName("audio_action_key")
    private String audioActionKey;
    @SerializedName("audio_key")
    private String audioKey;
    @SerializedName("audio_moment_id")
    private String audioMomentId;
    @SerializedName("audio_name")
    private String audioName;
    @SerializedName("content")
    private String content;
    @SerializedName("invite_code")
    private String inviteCode;
    /**
     * Each SourceUser in this list is serialized as a nested JSON object.
     */
    @SerializedName("mentioned_users")
    private List<SourceUser> mentionedUsers;
    @SerializedName("pic_keys")
    private List<String> picKeys;
    /**
     * room_id and room_topic_id are strings, while topic_id below is an Integer and so serializes
     * as a JSON number.
     */
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("room_topic_id")
    private String roomTopicId;
    @SerializedName("topic_id")
    private Integer topicId;
    @SerializedName("type")
    private String type;

    public void setAction(String action) {
        this.action = action;
    }

    public void setAudioActionKey(String audioActionKey) {
        this.audioActionKey = audioActionKey;
    }

    public void setAudioKey(String audioKey) {
        this.audioKey = audioKey;
    }

    public void setAudioMomentId(String audioMomentId) {
        this.audioMomentId = audioMomentId;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomTopicId(String roomTopicId) {
        this.roomTopicId = roomTopicId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The list reference is kept as passed, so later changes to it show up when the object is
     * serialized.
     */
    public void setMentionedUsers(List<SourceUser> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public void setPicKeys(List<String> picKeys) {
        this.picKeys = picKeys;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }
}
