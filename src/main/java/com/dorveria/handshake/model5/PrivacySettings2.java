/*
 * Four Boolean switches read by Gson, one each for avatar, location, nickname and topic_exp_info.
 * Each stays null when its key is missing.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class PrivacySettings2 {
    @SerializedName("avatar")
    private Boolean avatar;

    @SerializedName("location")
    private Boolean location;

    @SerializedName("nickname")
    private Boolean nickname;

    @SerializedName("topic_exp_info")
    private Boolean topicExpInfo;
}
