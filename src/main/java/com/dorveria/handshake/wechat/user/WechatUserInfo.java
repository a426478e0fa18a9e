/*
 * Gson model of a WeChat user profile, binding the JSON keys nickname, headimgurl, province and
 * city to private fields; absent keys leave fields null.
 */
package com.dorveria.handshake.wechat.user;

import com.google.gson.annotations.SerializedName;

public final class WechatUserInfo {

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("headimgurl")
    private String headImgUrl;

    @SerializedName("province")
    private String province;

    @SerializedName("city")
    private String city;
}
