package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 约课消息信息      ["id", "initial_message", "meet_type", "status", "questioner", "is_notification_exists", "is_appointment", "price", "date", "review_status"]
 */
public class MeetSummary {

    /**
     * id
     */
    @SerializedName("id")
    private String id;

    /**
     * initial_message
     */
    @SerializedName("initial_message")
    private InitialMessage initialMessage;

    /**
     * meet_type
     */
    @SerializedName("meet_type")
    private String meetType;

    /**
     * status
     */
    @SerializedName("status")
    private String status;

    /**
     * questioner
     */
    @SerializedName("questioner")
    private UserCard questioner;

    /**
     * is_notification_exists
     */
    @SerializedName("is_notification_exists")
    private Boolean isNotificationExists;

    /**
     * is_appointment
     */
    @SerializedName("is_appointment")
    private Boolean isAppointment;

    /**
     * price
     */
    @SerializedName("price")
    private Integer price;

    /**
     * date
     */
    @SerializedName("date")
    private String date;

    /**
     * review_status
     */
    @SerializedName("review_status")
    private String reviewStatus;
}
