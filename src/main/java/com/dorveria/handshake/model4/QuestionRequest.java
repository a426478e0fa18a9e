package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with a setter only; Gson omits a null question_id by default.
 */
public class QuestionRequest {
    @SerializedName("question_id")
    private String questionId;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
