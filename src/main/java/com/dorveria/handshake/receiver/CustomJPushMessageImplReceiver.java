/*
 * Retries JPush alias and tag registration when the SDK reports one of two specific error codes
 * for a request with a matching sequence number. The parent handler always runs first. Each
 * qualifying failure then triggers one new call through PushManager, and no retry counter is kept
 * here.
 */
package com.dorveria.handshake.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.dorveria.handshake.push.PushManager;

public class CustomJPushMessageImplReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        // Only alias results with sequence 10002 are retried here, and only tag results with 10001
        // below; the same codes on other sequences are left alone.
        if (jPushMessage != null && (jPushMessage.getErrorCode() == 6002 || jPushMessage.getErrorCode() == 6014)
                && jPushMessage.getSequence() == 10002) {
            // 遇到这两种错误码时, 重新尝试设置别名
            PushManager.getInstance().setAlias(jPushMessage.getAlias());
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        if (jPushMessage != null && (jPushMessage.getErrorCode() == 6002 || jPushMessage.getErrorCode() == 6014)
                && jPushMessage.getSequence() == 10001) {
            // 遇到这两种错误码时, 重新尝试设置标签
            PushManager.getInstance().setTags(jPushMessage.getTags());
        }
    }
}
