/*
 * Holds one chat between two users as Gson reads it from JSON, with paired from and to fields for
 * ids, profiles and avatar URLs, plus the topic the chat belongs to. Most fields have only
 * getters. Three setters let local code change the status, the remark name and the pinned flag on
 * an object already loaded.
 */
package com.dorveria.handshake.model4;

import com.dorveria.handshake.network.model4.UserProfile;
import com.google.gson.annotations.SerializedName;

public class ChatSession {
    @SerializedName("chat_status")
    private String chatStatus;
    /**
     * closeGrade is a boxed Float, null when close_grade is missing from the reply.
     */
    @SerializedName("close_grade")
    private Float closeGrade;
    @SerializedName("date_update")
    private String dateUpdate;
    @SerializedName("fraud_info")
    private String fraudInfo;
    @SerializedName("from_user_character_url")
    private String fromUserCharacterUrl;
    @SerializedName("from_user_id")
    private String fromUserId;
    /**
     * The profiles use the UserProfile type from the network.model4 package, not a type from this
     * package.
     */
    @SerializedName("from_user_profile")
    private UserProfile fromUserProfile;
    @SerializedName("is_friend")
    private Boolean isFriend;
    @SerializedName("is_sponsor")
    private Boolean isSponsor;
    @SerializedName("is_top")
    private Boolean isTop;
    @SerializedName("to_user_character_url")
    private String toUserCharacterUrl;
    @SerializedName("to_user_chat_id")
    private String toUserChatId;
    @SerializedName("to_user_id")
    private String toUserId;
    @SerializedName("to_user_name")
    private String toUserName;
    @SerializedName("to_user_profile")
    private UserProfile toUserProfile;
    @SerializedName("to_user_remark_name")
    private String toUserRemarkName;
    /**
     * topic holds the nested object, while topicId is read from its own key, so the two are set
     * independently and either may be null.
     */
    @SerializedName("topic")
    private EventDetail topic;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("type")
    private String type;

    public String getChatStatus() {
        return chatStatus;
    }

    public Float getCloseGrade() {
        return closeGrade;
    }

    public String getFraudInfo() {
        return fraudInfo;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public UserProfile getFromUserProfile() {
        return fromUserProfile;
    }

    /**
     * Like isSponsor and isTop, this returns a boxed Boolean that is null when the key is absent.
     * Testing it directly in an if statement unboxes it and throws on null.
     */
    public Boolean isFriend() {
        return isFriend;
    }

    public Boolean isSponsor() {
        return isSponsor;
    }

    public Boolean isTop() {
        return isTop;
    }

    public String getToUserCharacterUrl() {
        return toUserCharacterUrl;
    }

    public String getToUserChatId() {
        return toUserChatId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public UserProfile getToUserProfile() {
        return toUserProfile;
    }

    public String getToUserRemarkName() {
        return toUserRemarkName;
    }

    public EventDetail getTopic() {
        return topic;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getType() {
        return type;
    }

    /**
     * Only chat_status, to_user_remark_name and is_top have setters; every other field keeps the
     * value Gson gave it.
     */
    public void setChatStatus(String chatStatus) {
        this.chatStatus = chatStatus;
    }

    public void setToUserRemarkName(String toUserRemarkName) {
        this.toUserRemarkName = toUserRemarkName;
    }

    /**
     * Writes the field that isTop() returns and that is mapped to is_top.
     */
    public void setTop(Boolean top) {
        isTop = top;
    }
}
