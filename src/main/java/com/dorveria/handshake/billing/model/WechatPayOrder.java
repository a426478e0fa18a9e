/*
 * Gson-mapped payment order reply that keeps every value, the timestamp included, as a String
 * exactly as decoded. Only seven of its fields have getters, while the rest, such as appid,
 * code_url and order_id, are filled by Gson but cannot be read through this class.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class WechatPayOrder {

    @SerializedName("appid")
    private String appId;

    @SerializedName("code_url")
    private String codeUrl;

    @SerializedName("device_info")
    private String deviceInfo;

    @SerializedName("err_code")
    private String errCode;

    @SerializedName("err_code_des")
    private String errCodeDes;

    @SerializedName("mch_type")
    private String mchType;

    @SerializedName("nonce_str")
    private String nonceStr;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("prepay_id")
    private String prepayId;

    @SerializedName("result_code")
    private String resultCode;

    @SerializedName("return_code")
    private String returnCode;

    @SerializedName("return_msg")
    private String returnMsg;

    @SerializedName("sign")
    private String sign;

    @SerializedName("time_stamp")
    private String timeStamp;

    @SerializedName("trade_type")
    private String tradeType;

    /**
     * Each getter returns the stored string unchanged, so a missing key yields null rather than an
     * empty string.
     */
    public String getMchType() {
        return mchType;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getSign() {
        return sign;
    }

    /**
     * time_stamp is a String, so Gson stores a JSON number here in its text form and no conversion
     * to a long takes place.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

}
