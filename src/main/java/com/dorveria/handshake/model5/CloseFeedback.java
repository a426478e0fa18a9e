/*
 * Carries a closeness rating given to another user, read from JSON by Gson. The target user's id
 * is reached through the nested profile, and two pairs of getters return the same remark and
 * profile fields under different names.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class CloseFeedback {
    @SerializedName("close_grade")
    private Float closeGrade;

    @SerializedName("id")
    private String id;

    @SerializedName("to_user")
    private UserProfile2 toUser;

    @SerializedName("to_user_remark_name")
    private String toUserRemarkName;

    public Float getCloseGrade() {
        return closeGrade;
    }

    public String getId() {
        return id;
    }

    public UserProfile2 getToUser() {
        return toUser;
    }

    public String getToUserRemarkName() {
        return toUserRemarkName;
    }

    /**
     * The friend's remark name, as the friend list reads it.
     */
    public String getRemark() {
        return toUserRemarkName;
    }

    public UserProfile2 getProfile() {
        return toUser;
    }

    /**
     * Returns null instead of throwing when the to_user object is missing from the payload;
     * otherwise it takes the id from the nested profile.
     */
    public String getUserId() {
        return toUser == null ? null : toUser.getUserId();
    }
}
