package com.dorveria.handshake.wxapi;

/**
 * 微信回调页ACTIVITY
 */
public final class WXEntryActivity extends WXEntryImplActivity {

}
