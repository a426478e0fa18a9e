/*
 * Plain Activity form of the WeChat callback, used by the payment entry subclass. Intents go to
 * WeixinHelper with this activity as handler. Requests from WeChat are ignored, and each response
 * is handed to WeixinHelper before the activity closes.
 */
package com.dorveria.handshake.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dorveria.handshake.wechat.WeixinHelper;

public class WxCallbackActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinHelper.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent to the new intent before handling it, so later reads see the same
        // intent that was dispatched.
        setIntent(intent);
        WeixinHelper.getInstance().handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // do nothing
    }

    // 第三方应用发送到微信的请求处理后的响应结果
    @Override
    public void onResp(BaseResp resp) {
        // Passes the response on first and finishes afterward, so no callback screen stays open
        // once the result is handed over.
        WeixinHelper.getInstance().handleResponse(resp);
        finish();
    }
}
