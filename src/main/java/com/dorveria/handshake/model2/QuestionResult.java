/*
 * Pairs a question with a VoteChoices result holding the my_choice and other_choice values.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 问卷结果
 */
public class QuestionResult {
    @SerializedName("question")
    private QuestionInfo question;
    
    @SerializedName("result")
    private VoteChoices result;
}
