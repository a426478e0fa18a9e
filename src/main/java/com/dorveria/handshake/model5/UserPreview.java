/*
 * Avatar and nickname pair nested in MatchDetail, with no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class UserPreview {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;
}
