package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * The owner (admin) of a parlor or topic. Screens read the same account under several names: id and
 * uid for userId, avatarUrl for avatar, and name for nickname.
 */
public class AdminAccount {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("description")
    private String description;

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return userId;
    }

    public String getUid() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getName() {
        return nickname;
    }
}
