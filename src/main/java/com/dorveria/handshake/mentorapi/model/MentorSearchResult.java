package com.dorveria.handshake.mentorapi.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.model4.IdNameItem;

import java.util.List;

/**
 * The mentor of a meet as the meet detail loads it: its id and the tags a mentee can rate it with.
 */
public class MentorSearchResult {
    @SerializedName("id")
    private String id;
    @SerializedName("tags")
    private List<IdNameItem> tags;

    public String getId() {
        return id;
    }

    public List<IdNameItem> getTags() {
        return tags;
    }
}
