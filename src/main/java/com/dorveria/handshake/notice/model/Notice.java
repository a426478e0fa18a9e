/*
 * Gson model of one item returned by getNotices. It nests sender and receiver as UserProfile and
 * the jump target as RedirectInfo.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class Notice {

    @SerializedName("content")
    private String content;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("format_time")
    private String formatTime;
    @SerializedName("id")
    private String id;
    /**
     * The nested profile and the receiverUid string are separate keys, so either one may be
     * present without the other.
     */
    @SerializedName("receiver")
    private UserProfile receiver;
    @SerializedName("receiver_uid")
    private String receiverUid;
    @SerializedName("redirect_info")
    private RedirectInfo redirectInfo;
    @SerializedName("sender")
    private UserProfile sender;
    @SerializedName("sender_uid")
    private String senderUid;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("target_type")
    private String targetType;
    @SerializedName("title")
    private String title;
    @SerializedName("topic_name")
    private String topicName;

    public String getContent() {
        return content;
    }

    /**
     * Returns the raw date_created string, unparsed. Each getter returns null when its key is
     * missing.
     */
    public String getDateCreated() {
        return dateCreated;
    }

    public RedirectInfo getRedirectInfo() {
        return redirectInfo;
    }

    public UserProfile getSender() {
        return sender;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTopicName() {
        return topicName;
    }
}
