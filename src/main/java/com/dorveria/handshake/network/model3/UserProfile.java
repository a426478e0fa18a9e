/*
 * Profile of the questioner side, with the same string fields as ResponderProfile plus an
 * is_card_exists flag that stays null when its key is missing.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    //  会员等级
    @SerializedName("tier")
    private String tier;
    //  头像
    @SerializedName("avatar")
    private String avatar;
    //  名称
    @SerializedName("name")
    private String name;
    //  名片是否存在
    @SerializedName("is_card_exists")
    private Boolean isCardExists;
    //  用户类型
    @SerializedName("type")
    private String type;
    //  Id
    @SerializedName("uid")
    private String uid;
}
