/*
 * One step through a question list: the current question as an Answer, a has_next flag and a user
 * count.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class QuestionPage {
    @SerializedName("has_next")
    private Boolean hasNext;
    @SerializedName("question")
    private Answer question;
    @SerializedName("user_num")
    private Integer userNum;

    /**
     * Null if has_next is missing; Boolean.TRUE.equals treats that as false.
     */
    public Boolean getHasNext() {
        return hasNext;
    }

    public Answer getQuestion() {
        return question;
    }

    public Integer getUserNum() {
        return userNum;
    }
}
