/*
 * A friend's profile as Gson reads it: identity, remark, avatar, age, gender, match percentage,
 * city, cover and a journal list of UserCard entries.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendProfile {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("friend_remark")
    private String friendRemark;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("age")
    private Integer age;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("matched_pct")
    private Integer matchedPct;
    @SerializedName("city")
    private String city;
    @SerializedName("journal")
    private List<UserCard> journal;
    @SerializedName("self_cover")
    private String selfCover;
    /**
     * is_view_friend and is_view_self are typed String, not Boolean, so their values are kept as
     * text.
     */
    @SerializedName("is_view_friend")
    private String isViewFriend;
    @SerializedName("is_view_self")
    private String isViewSelf;
}
