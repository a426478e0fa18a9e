/*
 * Gson-mapped question pricing and profile display settings: current and original question price,
 * discount counts and flag, pay type, a support flag, and four is_show_ flags for achievement,
 * educations, jobs and project experiences.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class PriceSettings {
    @SerializedName("question_price")
    private Integer questionPrice;
    @SerializedName("question_original_price")
    private Integer questionOriginalPrice;
    @SerializedName("question_discount_count")
    private Integer questionDiscountCount;
    @SerializedName("left_question_discount_count")
    private Integer leftQuestionDiscountCount;
    @SerializedName("question_pay_type")
    private String questionPayType;
    @SerializedName("is_support_question")
    private Boolean isSupportQuestion;
    @SerializedName("is_open_question_discount")
    private Boolean isOpenQuestionDiscount;
    /**
     * The is_show_ flags are boxed Booleans and come back null when absent, so readers decide what
     * null means.
     */
    @SerializedName("is_show_achievement")
    private Boolean isShowAchievement;
    @SerializedName("is_show_educations")
    private Boolean isShowEducations;
    @SerializedName("is_show_jobs")
    private Boolean isShowJobs;
    @SerializedName("is_show_project_experiences")
    private Boolean isShowProjectExperiences;
}
