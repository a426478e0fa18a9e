/*
 * Keeps only the id and text of a feed entry. Gson ignores any other keys in the entry's JSON.
 */
package com.dorveria.handshake.mentorv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the mentor feed (MentorFeedService.getMentorFeeds).
 */
public class MentorFeed {
    @SerializedName("id")
    private String id;
    @SerializedName("content")
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
