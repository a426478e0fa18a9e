/*
 * One quiz question: a heading, an id, its list of Choice options and whether it has been
 * answered.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizQuestion {
    @SerializedName("choices")
    private List<Choice> choices;
    @SerializedName("heading")
    private String heading;
    @SerializedName("id")
    private String id;
    @SerializedName("is_answered")
    private Boolean isAnswered;

}
