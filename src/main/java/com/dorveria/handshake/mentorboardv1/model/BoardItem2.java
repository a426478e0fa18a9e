package com.dorveria.handshake.mentorboardv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the open board shown with the search results, e.g. a company service with its logo.
 */
public class BoardItem2 {
    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
