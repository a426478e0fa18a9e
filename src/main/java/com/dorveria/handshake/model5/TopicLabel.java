package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * A topic category label on the home page (TopicApi.getTopicsLabels); type "fixed_parlor"
 * marks the parlor entry.
 */
public class TopicLabel {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("image_url")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
