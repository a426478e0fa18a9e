/*
 * Flat view of one order that merges order-level fields (type, payment, source) with meet-level
 * ones (first message, parties, meet type, notification flag). OrderQuestionerMeet and
 * OrderResponderMeet split these between an order and its nested meet. It also adds the topic,
 * both as a Topic object and as a separate topic_title string, plus a target_id. All fields are
 * Gson-mapped wrappers or objects, so any of them may be null.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class OrderDetail {
    @SerializedName("id")
    private String id;
    @SerializedName("price")
    private Integer price;
    @SerializedName("status")
    private String status;
    @SerializedName("order_type")
    private String orderType;
    @SerializedName("review_status")
    private String reviewStatus;
    @SerializedName("initial_message")
    private ContentPicture initialMessage;
    @SerializedName("pay_type")
    private String payType;
    @SerializedName("is_appointment")
    private Boolean isAppointment;
    @SerializedName("source")
    private String source;
    @SerializedName("date")
    private String date;
    @SerializedName("responder")
    private ResponderProfile responder;
    @SerializedName("questioner")
    private UserProfile questioner;
    @SerializedName("topic_title")
    private String topicTitle;
    @SerializedName("is_notification_exists")
    private Boolean isNotificationExists;
    @SerializedName("meet_type")
    private String meetType;
    @SerializedName("topic")
    private Topic topic;
    @SerializedName("target_id")
    private String targetId;
}
