package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A person recommended for following: id, name, avatar and a short introduction.
 */
public class RecommendedKol {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("intro")
    private String intro;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntro() {
        return intro;
    }
}
