/*
 * Represents one feed post read from JSON by Gson. It holds the post's text, pictures, comment and
 * like counts, hot, liked and mentioned flags, the mentioned users, the author, and its room and
 * topic. Every field is a boxed type or a reference, so a key the server omits leaves null rather
 * than zero or false.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Moment {
    @SerializedName("action")
    private String action;

    @SerializedName("comment_count")
    private Integer commentCount;

    @SerializedName("content")
    private String content;

    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("date_updated")
    private String dateUpdated;

    /**
     * Numeric here, unlike the string room and topic ids, so a non-numeric value under id makes
     * Gson's parse fail.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("invite_code")
    private String inviteCode;

    @SerializedName("is_hot")
    private Boolean isHot;

    @SerializedName("is_liked")
    private Boolean isLiked;

    @SerializedName("is_mentioned")
    private Boolean isMentioned;

    @SerializedName("liking_count")
    private Integer likingCount;

    @SerializedName("mentioned_users")
    private List<ChatMember> mentionedUsers;

    @SerializedName("pictures")
    private List<String> pictures;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("room_topic_id")
    private String roomTopicId;

    @SerializedName("room_topic_name")
    private String roomTopicName;

    @SerializedName("room_topic_template_id")
    private String roomTopicTemplateId;

    @SerializedName("time_since")
    private String timeSince;

    @SerializedName("topic")
    private Announcement topic;

    @SerializedName("user")
    private FriendProfile user;
}
