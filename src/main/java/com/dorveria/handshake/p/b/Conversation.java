package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 简单会话信息      ["id", "questioner", "responder", "topic_title", "comments_truncated", "comments", "format_time", "date_updated"]
 */
public class Conversation {

    /**
     * id
     */
    @SerializedName("id")
    private Integer id;

    /**
     * questioner
     */
    @SerializedName("questioner")
    private AccountProfile questioner;

    /**
     * responder
     */
    @SerializedName("responder")
    private AccountProfile responder;

    /**
     * topic_title
     */
    @SerializedName("topic_title")
    private String topicTitle;

    /**
     * comments_truncated
     */
    @SerializedName("comments_truncated")
    private String commentsTruncated;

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
     * date_updated
     */
    @SerializedName("date_updated")
    private String dateUpdated;
}
