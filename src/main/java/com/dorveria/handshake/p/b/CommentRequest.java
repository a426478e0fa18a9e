package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 提交点评信息
 */
public class CommentRequest {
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
     * skill
     */
    @SerializedName("skill")
    private Integer skill;

    /**
     * tag_id
     */
    @SerializedName("tag_id")
    private String tagId;
}
