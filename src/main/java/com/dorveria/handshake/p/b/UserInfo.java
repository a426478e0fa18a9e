package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 简单用户      ["uid", "avatar", "name", "nickname", "title"]
 */
public class UserInfo {

    /**
     * uid
     */
    @SerializedName("uid")
    private String uid;

    /**
     * avatar
     */
    @SerializedName("avatar")
    private String avatar;

    /**
     * name
     */
    @SerializedName("name")
    private String name;

    /**
     * nickname
     */
    @SerializedName("nickname")
    private String nickname;

    /**
     * title
     */
    @SerializedName("title")
    private String title;
}
