/*
 * Gson model of one meet comment, with each field read from the JSON key in its @SerializedName.
 * replies uses this same type, so a comment tree nests as deep as the server sends it.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A comment on a meet with its scores (in thousandths, e.g. 7000 is 7.0) and the replies to it.
 */
public class CommentResponse {
    @SerializedName("id")
    private String id;
    @SerializedName("content")
    private String content;
    /**
     * The four scores are boxed Integers. A key missing from the JSON leaves null, so unboxing
     * without a check throws; 8500 shows as 8.5.
     */
    @SerializedName("mentor_score")
    private Integer mentorScore;
    @SerializedName("user_score")
    private Integer userScore;
    @SerializedName("professional_score")
    private Integer professionalScore;
    @SerializedName("attitude_score")
    private Integer attitudeScore;
    /**
     * replies is null when the key is absent, so code walking the tree must check at each level.
     */
    @SerializedName("replies")
    private List<CommentResponse> replies;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Integer getMentorScore() {
        return mentorScore;
    }

    public Integer getUserScore() {
        return userScore;
    }

    public Integer getProfessionalScore() {
        return professionalScore;
    }

    public Integer getAttitudeScore() {
        return attitudeScore;
    }

    public List<CommentResponse> getReplies() {
        return replies;
    }
}
