/*
 * Forwards a Huawei push token to the EMClient SDK when one arrives, and logs either the token or
 * a failure.
 */
package com.dorveria.handshake.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

public class HMSPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Both null and empty tokens count as failure and are not sent.
        if (token != null && !token.equals("")) {
            EMLog.d("HWHMSPush", "register huawei hms push token success token:" + token);
            // 将获取到的token传给SDK
            EMClient.getInstance().sendHMSPushTokenToServer(token);
        } else {
            // 没有获取到token
            EMLog.e("HWHMSPush", "register huawei hms push token fail!");
        }
    }
}
