package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 导师首次约课时提交手机号码信息     ["mobile", "mentor_uid", "topic_id", "price"]
 */
public class AppointmentRequest {

    /**
     * mobile
     */
    @SerializedName("mobile")
    private String mobile;

    /**
     * mentor_uid
     */
    @SerializedName("mentor_uid")
    private String mentorUid;

    /**
     * topic_id
     */
    @SerializedName("topic_id")
    private Integer topicId;

    /**
     * price
     */
    @SerializedName("price")
    private Integer price;
}
