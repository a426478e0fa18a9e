/*
 * One topic with a title, content, an integer id and an image list, used in MentorProfile2 and
 * UserProfile.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicItem {
    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("id")
    private Integer id;

    @SerializedName("images")
    private List<String> images;

}
