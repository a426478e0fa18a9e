package com.dorveria.handshake.discoveryapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment in the discovery feed: who wrote it, what it is about (the subject) and its text.
 */
public class DiscoveryComment {
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("summary")
    private String summary;
    @SerializedName("user")
    private Entity user;
    @SerializedName("subject")
    private Entity subject;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public Entity getUser() {
        return user;
    }

    public Entity getSubject() {
        return subject;
    }

    /** The author or the subject of a comment, as shown in a list row. */
    public static class Entity {
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("name")
        private String name;
        @SerializedName("description")
        private String description;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
