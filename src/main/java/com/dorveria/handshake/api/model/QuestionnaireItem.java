/*
 * Gson model of one questionnaire in a QuestionnaireGroup. All counts and status are boxed
 * Integers read from the server, so a missing key reads as null. The two setters let code change
 * questionCount and answeredCount in place without fetching the item again.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One questionnaire: what it is, how many questions it has and how many are answered; status 0
 * marks one that can be opened without answers.
 */
public class QuestionnaireItem {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("content")
    private String content;
    @SerializedName("question_count")
    private Integer questionCount;
    @SerializedName("answered_count")
    private Integer answeredCount;
    /**
     * unansweredCount is a separate key, and neither setter touches it. With 10 questions, 4
     * answered and 6 unanswered, setAnsweredCount(5) still leaves 6, so the three counts no longer
     * add up.
     */
    @SerializedName("unanswered_count")
    private Integer unansweredCount;
    /**
     * status is boxed, so compare it with equals or check for null first; unboxing a missing
     * status throws.
     */
    @SerializedName("status")
    private Integer status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getContent() {
        return content;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public Integer getAnsweredCount() {
        return answeredCount;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public void setAnsweredCount(Integer answeredCount) {
        this.answeredCount = answeredCount;
    }

    public Integer getUnansweredCount() {
        return unansweredCount;
    }

    public Integer getStatus() {
        return status;
    }
}
