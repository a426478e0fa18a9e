/*
 * Public profile of a meet's responder, with avatar, name, tier, type and uid all as strings.
 * Unlike UserProfile, it has no card flag.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class ResponderProfile {
    //  头像
    @SerializedName("avatar")
    private String avatar;
    //  回答者名称
    @SerializedName("name")
    private String name;
    //  会员等级
    @SerializedName("tier")
    private String tier;
    //    用户类型
    @SerializedName("type")
    private String type;
    //    Id
    @SerializedName("uid")
    private String uid;
}
