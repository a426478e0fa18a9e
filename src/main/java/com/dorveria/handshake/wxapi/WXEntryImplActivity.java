/*
 * Android activity that receives WeChat SDK callbacks. Each intent it gets goes to WeixinHelper,
 * with this activity as the handler for onReq and onResp. A request from WeChat opens MainActivity
 * carrying the message extra, and a response is passed to WeixinHelper. In either case the
 * activity then finishes.
 */
package com.dorveria.handshake.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dorveria.handshake.activity.MainActivity;
import com.dorveria.handshake.wechat.WeixinHelper;

public class WXEntryImplActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per new instance. Later deliveries to an existing instance arrive through
        // onNewIntent instead.
        WeixinHelper.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent, so setIntent keeps it in step with the newest
        // intent before dispatching.
        setIntent(intent);
        WeixinHelper.getInstance().handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // The ext string comes from WeixinHelper and is forwarded unchanged, even if it is null.
        String ext = WeixinHelper.getInstance().extractMessageExt(req);
        Intent launchIntent = new Intent(this, MainActivity.class);
        // Explicit intent to MainActivity with ACTION_VIEW. The ext string travels under the key
        // WXLaunchAppMessageExt, which MainActivity must read by that exact name.
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.putExtra("WXLaunchAppMessageExt", ext);
        startActivity(launchIntent);
        // Finishing after the launch leaves MainActivity in front instead of this callback screen.
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果
    @Override
    public void onResp(BaseResp resp) {
        // The response is handed to WeixinHelper before finishing, so the result is delivered even
        // though this screen closes at once.
        WeixinHelper.getInstance().handleResponse(resp);
        finish();
    }
}
