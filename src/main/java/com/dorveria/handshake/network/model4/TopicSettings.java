/*
 * Gson model of per-topic pricing for two modes, voice and offline. Each mode has the same six
 * keys: duration choice, original price, discount flag, discount count, support flag and pay type.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class TopicSettings {

    /**
     * The voice group runs through voice_pay_type. The offline group below mirrors it key for key,
     * so a new setting needs adding to both.
     */
    @SerializedName("voice_duration_choice")
    private String voiceDurationChoice;

    @SerializedName("voice_original_price")
    private Integer voiceOriginalPrice;

    @SerializedName("is_open_voice_discount")
    private Boolean openVoiceDiscount;

    @SerializedName("voice_discount_count")
    private Integer voiceDiscountCount;

    @SerializedName("is_support_voice")
    private Boolean supportVoice;

    @SerializedName("voice_pay_type")
    private String voicePayType;

    /**
     * The offline group starts here. Boxed types mean any key absent from the JSON stays null.
     */
    @SerializedName("offline_duration_choice")
    private String offlineDurationChoice;

    @SerializedName("offline_original_price")
    private Integer offlineOriginalPrice;

    @SerializedName("is_open_offline_discount")
    private Boolean openOfflineDiscount;

    @SerializedName("offline_discount_count")
    private Integer offlineDiscountCount;

    @SerializedName("is_support_offline")
    private Boolean supportOffline;

    @SerializedName("offline_pay_type")
    private String offlinePayType;

}
