/*
 * User info for a match, with nickname, avatar and two Boolean flags. Getters cover the change
 * flag, avatar and nickname; the user id and random status flag are parsed but not exposed.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class UserMatchInfo {
    @SerializedName("is_possible_change")
    private Boolean isPossibleChange;
    @SerializedName("user_avatar")
    private String userAvatar;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_random_status")
    private Boolean userRandomStatus;

    public Boolean getIsPossibleChange() { return isPossibleChange; }
    public String getUserAvatar() { return userAvatar; }
    public String getUserNickname() { return userNickname; }
}
