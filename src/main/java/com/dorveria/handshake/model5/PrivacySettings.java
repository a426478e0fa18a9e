/*
 * Request body of three Boolean switches set through setters; because they are boxed, a switch
 * never set remains null rather than false.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class PrivacySettings {
    @SerializedName("avatar")
    private Boolean avatar;
    @SerializedName("location")
    private Boolean location;
    @SerializedName("nickname")
    private Boolean nickname;

    public void setAvatar(Boolean avatar) { this.avatar = avatar; }
    public void setLocation(Boolean location) { this.location = location; }
    public void setNickname(Boolean nickname) { this.nickname = nickname; }
}
