/*
 * Gson request body pairing a question identifier with the key of the chosen option.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 选择请求
 */
public class ChoiceRequest {
    @SerializedName("question_id")
    private String questionId;
    
    @SerializedName("choice_key")
    private String choiceKey;
}
