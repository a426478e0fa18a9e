package com.dorveria.handshake.content.model;

import com.google.gson.annotations.SerializedName;

/**
 * A journal (topic) that can be followed by liking it: its id, title and whether the user likes it.
 */
public class JournalModel {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("is_liked")
    private Boolean liked;

    public JournalModel() {
    }

    public JournalModel(String id, String title, Boolean liked) {
        this.id = id;
        this.title = title;
        this.liked = liked;
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public Boolean isLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }
}
