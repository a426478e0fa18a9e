/*
 * One comment parsed by Gson, with its content, like flag and count, ids, relative time text, and
 * the author and target users.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentNode {
    /**
     * Child entries are parsed as NewsComment, which is a different type from this class.
     */
    @SerializedName("children")
    private List<NewsComment> children;
    @SerializedName("content")
    private String content;
    @SerializedName("id")
    private Integer id;
    @SerializedName("is_liked")
    private Boolean liked;
    @SerializedName("liking_count")
    private Integer likingCount;
    @SerializedName("news_id")
    private Integer newsId;
    @SerializedName("parent_id")
    private Integer parentId;
    @SerializedName("time_since")
    private String timeSince;
    @SerializedName("to_user")
    private UserBrief toUser;
    @SerializedName("user")
    private UserBrief user;
}
