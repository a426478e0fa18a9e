/*
 * Order-level record (id, price, type, payment, source) that wraps the questioner-side meet.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class OrderQuestionerMeet {
    //  订单ID
    @SerializedName("id")
    private String id;
    //  订单价格
    @SerializedName("price")
    private Integer price;
    //  订单类型
    @SerializedName("order_type")
    private String orderType;
    //  支付方式
    @SerializedName("pay_type")
    private String payType;
    //  订单来源
    @SerializedName("source")
    private String source;
    /**
     * Nested MeetQuestionerOrder, which has its own id and price separate from this order's.
     */
    @SerializedName("meet")
    private MeetQuestionerOrder meet;
}
