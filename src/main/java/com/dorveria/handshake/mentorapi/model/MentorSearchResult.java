package com.dorveria.handshake.mentorapi.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.model6.Tag;

import java.util.List;

/**
 * The mentor of a meet as the meet detail loads it: its id, its badge and the tags a mentee can rate
 * it with.
 */
public class MentorSearchResult {
    @SerializedName("id")
    private String id;
    @SerializedName("badge")
    private String badge;
    @SerializedName("tags")
    private List<Tag> tags;

    public String getId() {
        return id;
    }

    public String getBadge() {
        return badge;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
