/*
 * Gson-filled record of an id, a time_score integer and content text; QuestionPage nests one under
 * its question key.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class Answer {
    @SerializedName("id")
    private String id;
    @SerializedName("time_score")
    private Integer timeScore;
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }
}
