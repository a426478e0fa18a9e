/*
 * Request body built through setters and serialized by Gson into order_type, page_name, product_id
 * and trade_type keys. With Gson's default settings, a field never set stays null and is left out
 * of the JSON, so only the set fields are sent.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {

    // 此单最终指代什么
    @SerializedName("order_type")
    private String orderType;

    // 在哪里发起的支付请求
    @SerializedName("page_name")
    private String pageName;

    // 支付对应产品的 ID
    @SerializedName("product_id")
    private String productId;

    // 支付类型
    @SerializedName("trade_type")
    private String tradeType;

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
