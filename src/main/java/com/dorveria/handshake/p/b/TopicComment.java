package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 话题留言信息
 */
public class TopicComment {

    /**
     * commentor
     */
    @SerializedName("commentor")
    private UserCard commentor;

    /**
     * comments
     */
    @SerializedName("comments")
    private String comments;

    /**
     * format_time
     */
    @SerializedName("format_time")
    private String formatTime;

    /**
     * has_liked
     */
    @SerializedName("has_liked")
    private Boolean hasLiked;

    /**
     * id
     */
    @SerializedName("id")
    private Integer id;

    /**
     * likings_count
     */
    @SerializedName("likings_count")
    private Integer likingsCount;

    /**
     * replies
     */
    @SerializedName("replies")
    private List<Reply> replies;

    /**
     * topic
     */
    @SerializedName("topic")
    private Topic topic;
}
