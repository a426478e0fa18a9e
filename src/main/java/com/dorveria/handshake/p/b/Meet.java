package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 约课消息信息
 */
public class Meet {
    /**
     * date
     */
    @SerializedName("date")
    private String date;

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
     * is_appointment
     */
    @SerializedName("is_appointment")
    private Boolean isAppointment;

    /**
     * is_notification_exists
     */
    @SerializedName("is_notification_exists")
    private Boolean isNotificationExists;

    /**
     * meet_type
     */
    @SerializedName("meet_type")
    private String meetType;

    /**
     * price
     */
    @SerializedName("price")
    private Integer price;

    /**
     * responder
     */
    @SerializedName("responder")
    private ResponderBrief responder;

    /**
     * review_status
     */
    @SerializedName("review_status")
    private String reviewStatus;

    /**
     * status
     */
    @SerializedName("status")
    private String status;
}
