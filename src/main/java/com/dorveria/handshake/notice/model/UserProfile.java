/*
 * User data nested in notices as sender or receiver. Only avatar and nickname have getters; uid
 * does not.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("uid")
    private String uid;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
