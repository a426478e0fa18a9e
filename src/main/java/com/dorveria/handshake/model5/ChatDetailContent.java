package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * The remind card's user (NewsInfo.userInfo): where the user lives (country, province and city as
 * the server names them), plus the card's title, avatar, profile progress and action.
 */
public class ChatDetailContent {
    @SerializedName("country")
    private String country;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("title")
    private String title;
    @SerializedName("avatar")
    private String avatarUrl;
    @SerializedName("progress_text")
    private String progressText;
    @SerializedName("action_text")
    private String actionText;
    @SerializedName("type")
    private Integer type;

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getTitle() { return title; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getProgressText() { return progressText; }
    public String getActionText() { return actionText; }
    public Integer getType() { return type; }
}
