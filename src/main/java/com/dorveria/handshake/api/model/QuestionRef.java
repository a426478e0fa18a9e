package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reference to a question by ID.
 */
public class QuestionRef {
    /**
     * Populated only by Gson; the class exposes no accessor.
     */
    @SerializedName("question_id")
    private String questionId;
}
