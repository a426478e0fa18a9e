/*
 * Describes one meet order as returned in JSON, nesting the first message as a ContentPicture and
 * the two parties as ResponderProfile and UserProfile. Price and the flags use Integer and Boolean
 * wrappers, so they stay null rather than 0 or false when a key is absent, and callers must check
 * before unboxing.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class MeetOrder {
    //  订单Id
    @SerializedName("id")
    private String id;
    //  参考价格
    @SerializedName("price")
    private Integer price;
    //  订单状态
    @SerializedName("status")
    private String status;
    //  第一条消息
    @SerializedName("initial_message")
    private ContentPicture initialMessage;
    //  举报状态
    @SerializedName("review_status")
    private String reviewStatus;
    //  Meet类型
    @SerializedName("meet_type")
    private String meetType;
    //  是否开启通知
    @SerializedName("is_notification_exists")
    private Boolean isNotificationExists;
    /**
     * Kept as the raw string from the response; nothing here parses it into a date type.
     */
    @SerializedName("date")
    private String date;
    //  回答者属性
    @SerializedName("responder")
    private ResponderProfile responder;
    //  提问者属性
    @SerializedName("questioner")
    private UserProfile questioner;
    //  是否为预约订单
    @SerializedName("is_appointment")
    private Boolean isAppointment;
}
