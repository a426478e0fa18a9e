/*
 * Holds two avatar-and-nickname pairs, one under plain keys and one under keys containing "real",
 * plus a flag, an id and a nested UserProfile2, as Gson parses them. userId has no getter; the
 * other fields are read-only through getters, and there are no setters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("profile")
    private UserProfile2 profile;

    /**
     * Null when "user_is_real" is absent, so unboxing it needs a check first.
     */
    @SerializedName("user_is_real")
    private Boolean userIsReal;

    @SerializedName("user_real_avatar")
    private String userRealAvatar;

    @SerializedName("user_real_nickname")
    private String userRealNickname;

    @SerializedName("user_avatar")
    private String userAvatar;

    @SerializedName("user_nickname")
    private String userNickname;

    @SerializedName("user_id")
    private String userId;

    public UserProfile2 getProfile() {
        return profile;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public Boolean getUserIsReal() {
        return userIsReal;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserRealAvatar() {
        return userRealAvatar;
    }

    public String getUserRealNickname() {
        return userRealNickname;
    }
}
