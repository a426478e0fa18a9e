/*
 * Holds one comment on a news post. news_id links it to the post's numeric id, and is_author marks
 * whether the commenter wrote that post.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class NewsComment {
    @SerializedName("content")
    private String content;
    @SerializedName("id")
    private Integer id;
    @SerializedName("is_author")
    private Boolean isAuthor;
    @SerializedName("news_id")
    private Integer newsId;
    @SerializedName("user")
    private UserBrief user;
}
