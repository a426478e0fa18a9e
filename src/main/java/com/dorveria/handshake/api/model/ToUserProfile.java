/*
 * Pairs a target user id with that user's profile, read back through two plain getters.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Target user with profile.
 */
public class ToUserProfile {
    @SerializedName("to_user_id")
    private String toUserId;

    @SerializedName("user_info")
    private UserProfile userInfo;

    public String getToUserId() { return toUserId; }
    public UserProfile getUserInfo() { return userInfo; }
}
