/*
 * Callers fill this through the setters and pass it to ApiService.createMeet. Gson writes each
 * field under the snake_case key named in its annotation.
 */
package com.dorveria.handshake.mentormeetv1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of ApiService.createMeet: the meet a mentee orders from a mentor, with its text, pictures,
 * topic, type and payment, and the intro card when one is attached.
 */
public class MeetRequest {
    /**
     * Every field is boxed or a reference, so an unset field stays null. With Gson's default
     * settings it is then left out of the body rather than sent as zero or false.
     */
    @SerializedName("mentor_id")
    private String mentorId;
    @SerializedName("topic_id")
    private Integer topicId;
    @SerializedName("meet_type")
    private String meetType;
    @SerializedName("pay_type")
    private String payType;
    @SerializedName("content")
    private String content;
    @SerializedName("pictures")
    private List<String> pictures;
    /**
     * hasCard is set separately from card, and nothing in this class keeps the two in step, so
     * callers set both.
     */
    @SerializedName("has_card")
    private Boolean hasCard;
    /**
     * Declared as Object, so Gson writes it according to the runtime type of whatever value the
     * caller stores.
     */
    @SerializedName("card")
    private Object card;

    public String getMentorId() {
        return mentorId;
    }

    public void setMentorId(String mentorId) {
        this.mentorId = mentorId;
    }

    public Integer getTopicId() {
        return topicId;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }

    public String getMeetType() {
        return meetType;
    }

    public void setMeetType(String meetType) {
        this.meetType = meetType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public Boolean getHasCard() {
        return hasCard;
    }

    public void setHasCard(Boolean hasCard) {
        this.hasCard = hasCard;
    }

    public Object getCard() {
        return card;
    }

    public void setCard(Object card) {
        this.card = card;
    }
}
