/*
 * Gson binding for a mentor summary: uid, images, name, title, introduction and a list of Article
 * topics.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorCard {
    @SerializedName("uid")
    private String uid;

    /**
     * mentor_image and avatar are separate keys, each mapped to its own field.
     */
    @SerializedName("mentor_image")
    private String mentorImage;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("introduction")
    private String introduction;

    @SerializedName("topics")
    private List<Article> topics;

}
