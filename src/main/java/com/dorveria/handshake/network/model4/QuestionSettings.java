/*
 * Gson model of question pricing: original price, discount flag and discount count, support flag
 * and a pay type string. QuestionPermission and TopicBundle both embed it under settings.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class QuestionSettings {

    @SerializedName("question_original_price")
    private Integer questionOriginalPrice;

    @SerializedName("is_open_question_discount")
    private Boolean openQuestionDiscount;

    @SerializedName("question_discount_count")
    private Integer questionDiscountCount;

    @SerializedName("is_support_question")
    private Boolean supportQuestion;

    @SerializedName("question_pay_type")
    private String questionPayType;

}
