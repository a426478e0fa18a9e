package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 点评评论信息
 */
public class Comment {
    /**
     * anonymous_comment
     */
    @SerializedName("anonymous_comment")
    private String anonymousComment;

    /**
     * attitude
     */
    @SerializedName("attitude")
    private Integer attitude;

    /**
     * comments
     */
    @SerializedName("comments")
    private String comments;

    /**
     * gift_amount
     */
    @SerializedName("gift_amount")
    private Integer giftAmount;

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
     * skill
     */
    @SerializedName("skill")
    private Integer skill;

    /**
     * status
     */
    @SerializedName("status")
    private String status;

    /**
     * topic
     */
    @SerializedName("topic")
    private Topic topic;
}
