/*
 * Same shape as MeetOrder but without the responder, carrying only the questioner's UserProfile;
 * OrderQuestionerMeet nests it under its meet key. Wrapper types leave price and the flags null
 * when their keys are missing.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class MeetQuestionerOrder {
    //  订单id
    @SerializedName("id")
    private String id;
    //  价格
    @SerializedName("price")
    private Integer price;
    //  状态
    @SerializedName("status")
    private String status;
    //  第一条消息
    @SerializedName("initial_message")
    private ContentPicture initialMessage;
    //  举报状态
    @SerializedName("review_status")
    private String reviewStatus;
    //  meet类型
    @SerializedName("meet_type")
    private String meetType;
    //  是否开启通知
    @SerializedName("is_notification_exists")
    private Boolean isNotificationExists;
    //  日期
    @SerializedName("date")
    private String date;
    //  提问者属性
    @SerializedName("questioner")
    private UserProfile questioner;
    //  是否为预约订单
    @SerializedName("is_appointment")
    private Boolean isAppointment;
}
