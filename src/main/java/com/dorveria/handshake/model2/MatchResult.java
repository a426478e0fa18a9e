/*
 * Gson model saying whether a match happened, with the related question attached as a
 * QuestionInfo.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 匹配结果
 */
public class MatchResult {
    @SerializedName("is_matched")
    private Boolean isMatched;
    
    @SerializedName("question")
    private QuestionInfo question;
}
