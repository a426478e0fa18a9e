/*
 * Gson-mapped holder for payment response fields, each a nullable String bound to a snake_case
 * JSON key and left null when the key is absent.
 */
package com.dorveria.handshake.alipay.model

import com.google.gson.annotations.SerializedName

internal class AlipayResponse {
    @SerializedName("out_trade_no")
    private var outTradeNo: String ? = null
    @SerializedName("trade_no")
    private var tradeNo: String? = null  //交易号
    @SerializedName("app_id")
    private var appId: String? = null

    /**
     * The amount stays as text, so no numeric parsing or rounding happens when it is read.
     */
    @SerializedName("total_amount")
    private var totalAmount: String? = null
    @SerializedName("seller_id")
    private var sellerId: String? = null
    @SerializedName("msg")
    private var msg: String? = null
    @SerializedName("charset")
    private var charset: String? = null
    @SerializedName("timestamp")
    private var timestamp: String? = null
    /**
     * The code and msg are plain strings; nothing here checks them.
     */
    @SerializedName("code")
    private var code: String? = null
}
