package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 创建约课请求
 */
public class MeetCreateRequest {
    /**
     * content
     */
    @SerializedName("content")
    private String content;

    /**
     * has_card
     */
    @SerializedName("has_card")
    private Boolean hasCard;

    /**
     * keys
     */
    @SerializedName("keys")
    private List<String> keys;

    /**
     * meet_card
     */
    @SerializedName("meet_card")
    private MentorCard meetCard;

    /**
     * meet_type
     */
    @SerializedName("meet_type")
    private String meetType;

    /**
     * mentor_uid
     */
    @SerializedName("mentor_uid")
    private String mentorUid;

    /**
     * pay_type
     */
    @SerializedName("pay_type")
    private String payType;

    /**
     * price
     */
    @SerializedName("price")
    private Integer price;

    /**
     * topic_id
     */
    @SerializedName("topic_id")
    private Integer topicId;
}
