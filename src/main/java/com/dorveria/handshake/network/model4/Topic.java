/*
 * Gson model of a topic with id, title, content and a list of image strings. Both user models list
 * it under topics.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Topic {

    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("images")
    private List<String> images;

}
