package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付返回数据
 */
public class WechatPayResponse {
    /**
     * appid
     */
    @SerializedName("appid")
    private String appid;

    /**
     * code_url
     */
    @SerializedName("code_url")
    private String codeUrl;

    /**
     * time_stamp
     */
    @SerializedName("time_stamp")
    private String timeStamp;

    /**
     * device_info
     */
    @SerializedName("device_info")
    private String deviceInfo;

    /**
     * err_code
     */
    @SerializedName("err_code")
    private String errCode;

    /**
     * err_code_des
     */
    @SerializedName("err_code_des")
    private String errCodeDes;

    /**
     * mch_type
     */
    @SerializedName("mch_type")
    private String mchType;

    /**
     * mweb_url
     */
    @SerializedName("mweb_url")
    private String mwebUrl;

    /**
     * nonce_str
     */
    @SerializedName("nonce_str")
    private String nonceStr;

    /**
     * prepay_id
     */
    @SerializedName("prepay_id")
    private String prepayId;

    /**
     * result_code
     */
    @SerializedName("result_code")
    private String resultCode;

    /**
     * return_code
     */
    @SerializedName("return_code")
    private String returnCode;

    /**
     * return_msg
     */
    @SerializedName("return_msg")
    private String returnMsg;

    /**
     * sign
     */
    @SerializedName("sign")
    private String sign;

    /**
     * trade_type
     */
    @SerializedName("trade_type")
    private String tradeType;

    /**
     * date_expiration
     */
    @SerializedName("date_expiration")
    private String dateExpiration;
}
