/*
 * Responder-side counterpart of OrderQuestionerMeet: it has the same order fields, but the meet is
 * parsed as a MeetResponderOrder carrying the responder's profile instead of the questioner's.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class OrderResponderMeet {
    //    订单Id
    @SerializedName("id")
    private String id;
    //    订单价格
    @SerializedName("price")
    private Integer price;
    //    订单种类
    @SerializedName("order_type")
    private String orderType;
    //    支付方式
    @SerializedName("pay_type")
    private String payType;
    //    订单来源
    @SerializedName("source")
    private String source;
    //    回答者Meet
    @SerializedName("meet")
    private MeetResponderOrder meet;
}
