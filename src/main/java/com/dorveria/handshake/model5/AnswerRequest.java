/*
 * Request body for answering one test question: callers set the choice key, part id and question
 * id through setters, and Gson writes each field under its snake_case key.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class AnswerRequest {
    @SerializedName("choice_key")
    private String choiceKey;
    @SerializedName("part_id")
    private String partId;
    @SerializedName("question_id")
    private String questionId;

    public void setChoiceKey(String choiceKey) { this.choiceKey = choiceKey; }
    public void setPartId(String partId) { this.partId = partId; }
    public void setQuestionId(String questionId) { this.questionId = questionId; }
}
