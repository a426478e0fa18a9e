/*
 * Answer to one question, linking its question_id to the chosen choice_key.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChoiceAnswer {
    @SerializedName("choice_key")
    private String choiceKey;
    @SerializedName("question_id")
    private String questionId;

}
