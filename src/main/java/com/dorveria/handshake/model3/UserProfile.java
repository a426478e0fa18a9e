/*
 * The compact user record nested in CupidApplicationDetail, whose name key is user_nickname rather
 * than nickname as in the other user types.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

// 用户信息
public class UserProfile {
    @SerializedName("age")
    private Integer age;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("gender")
    private Integer gender;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_nickname")
    private String userNickname;
}
