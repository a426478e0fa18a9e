package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * A party member in brief (PartyMembers.members): who it is, its IM user name, how it shows, and its
 * role and sign-up status. name is the nickname as some screens read it.
 */
public class MemberLite {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("em_user_name")
    private String emUserName;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("role")
    private String role;
    @SerializedName("status")
    private String status;

    public String getUserId() {
        return userId;
    }

    public String getEmUserName() {
        return emUserName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return nickname;
    }
}
