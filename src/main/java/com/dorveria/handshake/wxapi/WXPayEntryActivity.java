package com.dorveria.handshake.wxapi;

/**
 * 微信支付回调页ACTIVITY
 */
public final class WXPayEntryActivity extends WxCallbackActivity {

}
