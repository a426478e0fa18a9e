/*
 * Models one chat room entry as Gson reads it: ids for the room, its chats and related users,
 * invite details, status text, a member count and a nested EventDetail under "topic". Only chatId
 * and userRandomStatus have setters, so those two are the fields code can change after parsing,
 * and the rest keep their parsed values. All flags and counts are boxed, so keys missing from the
 * JSON leave them null.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatRoomDetail {
    @SerializedName("character_id")
    private String characterId;
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_now")
    private String dateNow;
    @SerializedName("friend_id")
    private String friendId;
    @SerializedName("group_msg")
    private String groupMsg;
    @SerializedName("id")
    private String id;
    @SerializedName("invite_code")
    private String inviteCode;
    @SerializedName("invite_source")
    private String inviteSource;
    @SerializedName("inviter_id")
    private String inviterId;
    /**
     * Read from "is_allowed_to_invite". getAllowedToInvite may return null, so test it with
     * Boolean.TRUE.equals rather than unboxing it.
     */
    @SerializedName("is_allowed_to_invite")
    private Boolean allowedToInvite;
    @SerializedName("room_chat_id")
    private String roomChatId;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("room_source")
    private String roomSource;
    /**
     * Boxed Integer, so an absent key gives null rather than zero.
     */
    @SerializedName("sign_user_num")
    private Integer signUserNum;
    @SerializedName("status")
    private String status;
    @SerializedName("status_desc")
    private String statusDesc;
    /**
     * Gson parses this nested object into EventDetail. It is null when the key is absent, so
     * callers of getTopic must check it before dereferencing.
     */
    @SerializedName("topic")
    private EventDetail topic;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_random_status")
    private Boolean userRandomStatus;
    @SerializedName("is_feedback")
    private Boolean feedback;
    @SerializedName("latest_application_id")
    private String latestApplicationId;
    /**
     * Boxed like the other flags, so an absent "accepted" key leaves getAccepted returning null.
     */
    @SerializedName("accepted")
    private Boolean accepted;


    public Boolean getAccepted() {
        return accepted;
    }

    public String getChatId() {
        return chatId;
    }

    public String getDateNow() {
        return dateNow;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getGroupMsg() {
        return groupMsg;
    }

    public String getId() {
        return id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteSource() {
        return inviteSource;
    }

    public String getInviterId() {
        return inviterId;
    }

    public Boolean getAllowedToInvite() {
        return allowedToInvite;
    }

    public String getRoomChatId() {
        return roomChatId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomSource() {
        return roomSource;
    }

    public Integer getSignUserNum() {
        return signUserNum;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public EventDetail getTopic() {
        return topic;
    }

    public Boolean getUserRandomStatus() {
        return userRandomStatus;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setUserRandomStatus(Boolean userRandomStatus) {
        this.userRandomStatus = userRandomStatus;
    }
}
