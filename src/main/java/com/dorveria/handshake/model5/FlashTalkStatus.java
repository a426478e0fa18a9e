/*
 * Holds the outcome of resolving an invitation code, parsed by Gson with no setters. Every field
 * is a String and stays null when the reply lacks its key. A caller reading any id must expect
 * null for each one the reply leaves out.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * What an invitation code leads to (TopicInviteApi.getTopicCode): the action to take, the topic,
 * room and application it names, who invited, and the message shown when it failed.
 */
public class FlashTalkStatus {
    /**
     * action is plain text. This class fixes no set of values for it, so any comparison against it
     * lives with the callers.
     */
    @SerializedName("action")
    private String action;
    @SerializedName("type")
    private String type;
    @SerializedName("code")
    private String code;
    @SerializedName("topic_code")
    private String topicCode;
    /**
     * topicName and topicTitle come from separate keys, topic_name and topic_title. They may
     * differ, or either may be missing.
     */
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_name")
    private String topicName;
    @SerializedName("topic_title")
    private String topicTitle;
    @SerializedName("room_id")
    private String roomId;
    /**
     * applicationId and applicantId come from separate keys, application_id and applicant_id.
     * Mixing up the two getters reads a different id.
     */
    @SerializedName("application_id")
    private String applicationId;
    @SerializedName("applicant_id")
    private String applicantId;
    @SerializedName("invite_id")
    private String inviteId;
    @SerializedName("inviter_id")
    private String inviterId;
    @SerializedName("origin_inviter_id")
    private String originInviterId;
    @SerializedName("friend_id")
    private String friendId;
    @SerializedName("failure_message")
    private String failureMessage;

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getTopicCode() {
        return topicCode;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * The room id, as named in page keys.
     */
    public String getRoomIdValue() {
        // Returns the same roomId field as getRoomId, so the two getters are interchangeable.
        return roomId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public String getInviteId() {
        return inviteId;
    }

    public String getInviterId() {
        return inviterId;
    }

    public String getOriginInviterId() {
        return originInviterId;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFailureMessage() {
        return failureMessage;
    }
}
