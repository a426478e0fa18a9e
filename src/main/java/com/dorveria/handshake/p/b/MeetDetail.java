package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 约课消息详情
 */
public class MeetDetail {

    /**
     * id
     */
    @SerializedName("id")
    private String id;

    /**
     * meet_card
     */
    @SerializedName("meet_card")
    private MentorCard meetCard;

    /**
     * has_card
     */
    @SerializedName("has_card")
    private Boolean hasCard;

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
     * responder
     */
    @SerializedName("responder")
    private ResponderBrief responder;

    /**
     * questioner
     */
    @SerializedName("questioner")
    private UserCard questioner;

    /**
     * topic
     */
    @SerializedName("topic")
    private Topic topic;

    /**
     * review_status
     */
    @SerializedName("review_status")
    private String reviewStatus;

    /**
     * is_mentor
     */
    @SerializedName("is_mentor")
    private Boolean isMentor;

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
     * gift_amount
     */
    @SerializedName("gift_amount")
    private Integer giftAmount;

    /**
     * is_mentor_responded
     */
    @SerializedName("is_mentor_responded")
    private Boolean isMentorResponded;

    /**
     * price
     */
    @SerializedName("price")
    private Integer price;

    /**
     * pay_type
     */
    @SerializedName("pay_type")
    private String payType;

    /**
     * should_pay_in
     */
    @SerializedName("should_pay_in")
    private String shouldPayIn;

    /**
     * expiry_in
     */
    @SerializedName("expiry_in")
    private String expiryIn;

    /**
     * is_recalled
     */
    @SerializedName("is_recalled")
    private Boolean isRecalled;

    /**
     * is_can_remind
     */
    @SerializedName("is_can_remind")
    private Boolean isCanRemind;

    /**
     * student_confirmed_count
     */
    @SerializedName("student_confirmed_count")
    private Integer studentConfirmedCount;

    /**
     * reject_reason
     */
    @SerializedName("reject_reason")
    private String rejectReason;

    /**
     * reject_time
     */
    @SerializedName("reject_time")
    private String rejectTime;

    /**
     * asked_num
     */
    @SerializedName("asked_num")
    private Integer askedNum;

    /**
     * client
     */
    @SerializedName("client")
    private String client;

    /**
     * latest_role_apply_refund
     */
    @SerializedName("latest_role_apply_refund")
    private String latestRoleApplyRefund;

    /**
     * comment
     */
    @SerializedName("comment")
    private Comment comment;
}
