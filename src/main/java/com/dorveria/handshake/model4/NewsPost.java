/*
 * Holds one news post read from JSON: text, a list of picture strings, counts of likes and
 * comments, the author and the topic. Only the id has a getter; Gson sets the other fields through
 * reflection.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsPost {
    @SerializedName("comment_count")
    private Integer commentCount;
    @SerializedName("content")
    private String content;
    @SerializedName("id")
    private Integer id;
    @SerializedName("is_liked")
    private Boolean isLiked;
    @SerializedName("liking_count")
    private Integer likingCount;
    /**
     * pictures is null when the key is missing and empty when the reply sends [].
     */
    @SerializedName("pictures")
    private List<String> pictures;
    @SerializedName("time_since")
    private String timeSince;
    @SerializedName("topic")
    private TitledItem topic;
    @SerializedName("user")
    private UserBrief user;

    /**
     * Returns the numeric post id that NewsComment refers to through news_id.
     */
    public Integer getId() {
        return id;
    }
}
