/*
 * Holds a closeness rating record read by Gson, with the target user under both the to_user and
 * to_user_profile keys.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class FeedbackDetail {
    @SerializedName("close_grade")
    private Float closeGrade;

    @SerializedName("id")
    private String id;

    @SerializedName("to_user")
    private UserProfile2 toUser;

    /**
     * Bound to a different JSON key from to_user. Only this profile has a getter, so readers see
     * whatever arrives under to_user_profile.
     */
    @SerializedName("to_user_profile")
    private UserProfile2 toUserProfile;

    @SerializedName("to_user_remark_name")
    private String toUserRemarkName;

    public Float getCloseGrade() {
        return closeGrade;
    }

    public UserProfile2 getToUserProfile() {
        return toUserProfile;
    }

    public String getToUserRemarkName() {
        return toUserRemarkName;
    }
}
