/*
 * Gson model of one gift-list entry, filled from the JSON keys named in SerializedName. Only some
 * fields have getters.
 */
package com.dorveria.handshake.gift.model;

import com.google.gson.annotations.SerializedName;

public class Gift {

    @SerializedName("discount")
    private Integer discount;
    @SerializedName("gift_avatar_lottie_url")
    private String giftAvatarLottieUrl;
    @SerializedName("gift_full_screen_lottie_url")
    private String giftFullScreenLottieUrl;
    @SerializedName("gift_lottie_url")
    private String giftLottieUrl;
    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("original_price")
    private Integer originalPrice;
    @SerializedName("price")
    private Integer price;
    @SerializedName("remain_count")
    private Integer remainCount;
    @SerializedName("show_avatar_lottie")
    private Boolean showAvatarLottie;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The value is a boxed Integer and is null when the key is absent. Unboxing it to int then
     * throws.
     */
    public Integer getPrice() {
        return price;
    }

    public Integer getRemainCount() {
        return remainCount;
    }

    /**
     * Returns null, not false, when show_avatar_lottie is missing from the reply.
     */
    public Boolean getShowAvatarLottie() {
        return showAvatarLottie;
    }
}
