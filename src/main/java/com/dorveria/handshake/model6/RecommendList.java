/*
 * Binds four MentorProfile lists, one per JSON key, plus a "correct" string, all through Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendList {
    @SerializedName("correct")
    private String correct;

    /**
     * Each absent key leaves its list null, not empty.
     */
    @SerializedName("square")
    private List<MentorProfile> square;

    @SerializedName("recommend")
    private List<MentorProfile> recommend;

    @SerializedName("mentor")
    private List<MentorProfile> mentor;

    @SerializedName("topic")
    private List<MentorProfile> topic;

}
