/*
 * Holds a recommended square topic with its id, title and discussion count. All three are
 * read-only, and each is null when its key is missing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class SquareTopic {
    @SerializedName("discussion_count")
    private Integer discussionCount;
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;

    public Integer getDiscussionCount() {
        return discussionCount;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
