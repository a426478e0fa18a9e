/*
 * Gson-mapped compact user with uid, name, nickname, title and avatar, reused for album samples
 * and for a mentor's account.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("title")
    private String title;
    @SerializedName("avatar")
    private String avatar;
}
