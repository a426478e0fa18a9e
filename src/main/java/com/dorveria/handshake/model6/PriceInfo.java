/*
 * Gson binding for price fields: an original and a current price for each of offline, question and
 * voice, plus PriceSettings, a name and "_avatar".
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class PriceInfo {
    @SerializedName("_avatar")
    private String avatarSource;

    @SerializedName("settings")
    private PriceSettings settings;

    /**
     * No rule here keeps a price at or below its original price, so values stay as sent.
     */
    @SerializedName("offline_original_price")
    private Integer offlineOriginalPrice;

    @SerializedName("offline_price")
    private Integer offlinePrice;

    @SerializedName("question_original_price")
    private Integer questionOriginalPrice;

    @SerializedName("question_price")
    private Integer questionPrice;

    @SerializedName("voice_original_price")
    private Integer voiceOriginalPrice;

    @SerializedName("voice_price")
    private Integer voicePrice;

    @SerializedName("name")
    private String name;

}
