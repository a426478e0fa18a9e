/*
 * Gson-mapped settings for the voice and offline services: for each one, support and discount
 * flags, a current and an original price, total and remaining discount counts, a pay type and a
 * duration choice, plus a company price.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class OfferPriceSettings {
    @SerializedName("is_support_offline")
    private Boolean isSupportOffline;
    @SerializedName("is_support_voice")
    private Boolean isSupportVoice;
    @SerializedName("company_price")
    private Integer companyPrice;
    @SerializedName("voice_price")
    private Integer voicePrice;
    @SerializedName("voice_original_price")
    private Integer voiceOriginalPrice;
    /**
     * The discount count and the left count are two independent integers, and nothing here keeps
     * the left one within the total.
     */
    @SerializedName("voice_discount_count")
    private Integer voiceDiscountCount;
    @SerializedName("left_voice_discount_count")
    private Integer leftVoiceDiscountCount;
    /**
     * Pay type and duration choice are plain strings, not enums, so unknown values parse without
     * error.
     */
    @SerializedName("voice_pay_type")
    private String voicePayType;
    @SerializedName("voice_duration_choice")
    private String voiceDurationChoice;
    @SerializedName("offline_price")
    private Integer offlinePrice;
    @SerializedName("offline_original_price")
    private Integer offlineOriginalPrice;
    @SerializedName("offline_discount_count")
    private Integer offlineDiscountCount;
    @SerializedName("left_offline_discount_count")
    private Integer leftOfflineDiscountCount;
    @SerializedName("offline_pay_type")
    private String offlinePayType;
    @SerializedName("offline_duration_choice")
    private String offlineDurationChoice;
    @SerializedName("is_open_voice_discount")
    private Boolean isOpenVoiceDiscount;
    @SerializedName("is_open_offline_discount")
    private Boolean isOpenOfflineDiscount;
}
