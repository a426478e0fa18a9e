/*
 * Gift display details nested inside GiftRecord. It has Gift's animation, icon, name and price
 * fields, but no id, discount or stock count, and exposes no getters.
 */
package com.dorveria.handshake.gift.model;

import com.google.gson.annotations.SerializedName;

public class GiftInfo {

    @SerializedName("gift_avatar_lottie_url")
    private String giftAvatarLottieUrl;
    @SerializedName("gift_full_screen_lottie_url")
    private String giftFullScreenLottieUrl;
    @SerializedName("gift_lottie_url")
    private String giftLottieUrl;
    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private Integer price;
    @SerializedName("show_avatar_lottie")
    private Boolean showAvatarLottie;
}
