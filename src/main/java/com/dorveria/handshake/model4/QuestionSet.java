/*
 * Holds a question setup: whether it is opened, whether questions are picked at random, and the
 * used and unused question lists. The getters return the stored lists themselves, so changes made
 * through them show up in this object. Only the opened flag and the unused list can be replaced
 * through setters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionSet {
    @SerializedName("is_opened")
    private Boolean isOpened;
    @SerializedName("is_random_question")
    private Boolean isRandomQuestion;
    @SerializedName("unused_questions")
    private List<Answer> unusedQuestions;
    @SerializedName("used_questions")
    private List<Answer> usedQuestions;

    public Boolean isOpened() {
        return isOpened;
    }

    public Boolean isRandomQuestion() {
        return isRandomQuestion;
    }

    public List<Answer> getUnusedQuestions() {
        return unusedQuestions;
    }

    public List<Answer> getUsedQuestions() {
        return usedQuestions;
    }

    public void setOpened(Boolean opened) {
        isOpened = opened;
    }

    /**
     * Replaces the unused list reference outright; the used list stays as Gson set it.
     */
    public void setUnusedQuestions(List<Answer> unusedQuestions) {
        this.unusedQuestions = unusedQuestions;
    }
}
