/*
 * User id, avatar and nickname parsed from JSON; only the avatar is exposed through a getter.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class UserSummary {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("user_id")
    private String userId;

    public String getAvatar() { return avatar; }
}
