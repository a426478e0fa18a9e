/*
 * Maps one candidate from a match reply: a user id, an embedded profile, a status string and a
 * numeric score. Setters let the id and profile be changed after parsing.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A match candidate.
 */
public class MatchCandidate {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_info")
    private UserProfile userInfo;

    @SerializedName("status")
    private String status;

    /**
     * Boxed, so it is null rather than zero when match_score is absent.
     */
    @SerializedName("match_score")
    private Integer matchScore;

    public Integer getMatchScore() { return matchScore; }
    public String getStatus() { return status; }
    public String getUserId() { return userId; }
    public UserProfile getUserInfo() { return userInfo; }

    public void setUserId(String v) { this.userId = v; }
    public void setUserInfo(UserProfile v) { this.userInfo = v; }
}
