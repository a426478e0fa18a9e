/*
 * Request body for answering a question, built through setters and serialized by Gson under the
 * annotated keys. Every field has both a getter and a setter, and each stays null until set.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionRequest {
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("type")
    private String type;
    @SerializedName("content")
    private String content;
    /**
     * urls and pictures are separate lists; each setter stores the caller's list reference, so
     * later edits to that list reach this request.
     */
    @SerializedName("urls")
    private List<String> urls;
    @SerializedName("pictures")
    private List<String> pictures;
    /**
     * Boxed Integer, so an unset duration stays null rather than zero.
     */
    @SerializedName("duration")
    private Integer duration;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
