/*
 * Gson model of a user's question setup: uid, the shared QuestionSettings, a TopicItem list, a
 * maximum question price and a flag for whether question permission is granted.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionPermission {

    @SerializedName("uid")
    private String uid;

    @SerializedName("settings")
    private QuestionSettings settings;

    @SerializedName("topics")
    private List<TopicItem> topics;

    @SerializedName("question_max_price")
    private Integer questionMaxPrice;

    @SerializedName("has_question_permission")
    private Boolean hasQuestionPermission;

}
