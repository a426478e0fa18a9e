/*
 * Gson-mapped trade request parameters, each bound to a snake_case JSON key, with buyer details
 * nested as an ExtUserInfo object under ext_user_info. Every field starts null and has no accessor
 * here, so values reach it only through Gson's reflection.
 */
package com.dorveria.handshake.alipay.model

import com.google.gson.annotations.SerializedName

internal class AlipayTradeParams {
    @SerializedName("body")
    private var body: String? = null
    @SerializedName("subject")
    private var subject: String? = null
    @SerializedName("out_trade_no")
    private var outTradeNo: String? = null  //订单号
    /**
     * The expiry is an opaque string; no time unit is parsed or checked in this class.
     */
    @SerializedName("timeout_express")
    private var timeoutExpress: String? = null //过期
    @SerializedName("total_amount")
    private var totalAmount: String? = null
    @SerializedName("product_code")
    private var productCode: String? = null
    @SerializedName("goods_type")
    private var goodsType: String? = null   //商品主类型
    @SerializedName("passback_params")
    private var passbackParams: String? = null  //自定义数据
    @SerializedName("promo_params")
    private var promoParams: String? = null
    @SerializedName("extend_params")
    private var extendParams: String? = null
    /**
     * Enabled and disabled channels are each a single string rather than a list, so any separator
     * format is up to the producer.
     */
    @SerializedName("enable_pay_channels")
    private var enablePayChannels: String? = null //可用渠道
    @SerializedName("disable_pay_channels")
    private var disablePayChannels: String? = null  //禁用渠道
    @SerializedName("store_id")
    private var storeId: String? = null
    /**
     * Serialized as a nested JSON object, not a string, unlike every other field here.
     */
    @SerializedName("ext_user_info")
    private var extUserInfo: ExtUserInfo? = null
}
