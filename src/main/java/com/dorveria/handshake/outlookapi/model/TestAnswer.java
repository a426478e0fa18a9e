package com.dorveria.handshake.outlookapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * The result a personality or outlook test gave: its title and picture.
 */
public class TestAnswer {
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
