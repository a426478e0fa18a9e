/*
 * Parsed parlor entry with display data, an icon URL, question strings and a nested User object;
 * only the icon, name, questions and user have getters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Parlor {
    /**
     * _name_original is a separate key beside name; neither field is derived from the other here.
     */
    @SerializedName("_name_original")
    private String nameOriginal;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("label")
    private String label;
    @SerializedName("name")
    private String name;
    /**
     * Null, not empty, when the JSON lacks questions.
     */
    @SerializedName("questions")
    private List<String> questions;
    @SerializedName("user")
    private User user;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public User getUser() {
        return user;
    }
}
