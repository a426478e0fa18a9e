/*
 * Gson-mapped mentor pricing record that pairs a current and an original price for each of
 * question, voice and offline, plus a tier, an edit count, a review status and nested
 * PriceSettings.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class MentorBenefit {
    @SerializedName("id")
    private Integer id;
    @SerializedName("uid")
    private String uid;
    @SerializedName("tier")
    private String tier;
    @SerializedName("question_price")
    private Integer questionPrice;
    @SerializedName("voice_price")
    private Integer voicePrice;
    @SerializedName("voice_original_price")
    private Integer voiceOriginalPrice;
    @SerializedName("offline_price")
    private Integer offlinePrice;
    @SerializedName("offline_original_price")
    private Integer offlineOriginalPrice;
    @SerializedName("price_modify_count")
    private Integer priceModifyCount;
    @SerializedName("question_original_price")
    private Integer questionOriginalPrice;
    /**
     * settings holds a nested PriceSettings object, so question price fields appear both here and
     * inside it.
     */
    @SerializedName("settings")
    private PriceSettings settings;
    @SerializedName("benefit_review_status")
    private String benefitReviewStatus;
}
