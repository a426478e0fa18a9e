/*
 * Account profile that BindResult carries twice, under "account" and under "merged". It holds an
 * integer balance and meets count, each with a separately keyed falcon counterpart, plus nickname,
 * realname, mobile and avatar strings. Only avatar, mobile and nickname have getters.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName(value = "balance")
    private Integer balance;

    @SerializedName(value = "meets_count")
    private Integer meetsCount;

    @SerializedName(value = "falcon_meets_count")
    private Integer falconMeetsCount;

    @SerializedName(value = "nickname")
    private String nickname;

    @SerializedName(value = "falcon_balance")
    private Integer falconBalance;

    @SerializedName(value = "realname")
    private String realname;

    @SerializedName(value = "mobile")
    private String mobile;

    @SerializedName(value = "avatar")
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }
}
