/*
 * Handles a tapped JPush notification by reading its id extra, reporting the open to JPush when
 * that id is present, and parsing a message id out of the JSON extras. The extras decode to a
 * MessageEnvelope whose data string is itself JSON for a PushPayload, so two nested Gson passes
 * are needed. Both ids go to NotificationTracker when at least one is non-empty. One Gson
 * instance, built in the private constructor of the holder-created singleton, serves all parsing.
 */
package com.dorveria.handshake.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dorveria.handshake.common.DebugLog;
import com.dorveria.handshake.intent.MessageEnvelope;
import com.dorveria.handshake.intent.PushPayload;

public final class PushNotificationHelper {

    private final Gson gson;

    /* ------ Static Factory ------ */

    public static PushNotificationHelper getInstance() {
        return InstanceHolder.instance;
    }

    /* ------ Private Constructor ------ */

    private PushNotificationHelper() {
        gson = new Gson();
    }

    /* ------ Process ------ */

    public void onNotificationOpened(Context context, Intent intent) {
        String notificationId = intent.getStringExtra("cn.jpush.android.MSG_ID");
        String messageId = extractPayload(intent);

        // report opened to jpush server
        if (!TextUtils.isEmpty(notificationId)) {
            JPushInterface.reportNotificationOpened(context, notificationId);
        }

        // Either id may be null here; only the case where both are empty is skipped.
        if (!TextUtils.isEmpty(notificationId) || !TextUtils.isEmpty(messageId)) {
            NotificationTracker.track(notificationId, messageId);
        }
    }

    /**
     * Returns null when the extras or the envelope data are empty, or when either parse throws;
     * failures are only logged.
     */
    private String extractPayload(Intent intent) {
        String extras = intent.getStringExtra("cn.jpush.android.EXTRA");
        String messageId = null;
        if (!TextUtils.isEmpty(extras)) {
            try {
                MessageEnvelope envelope = gson.fromJson(extras, MessageEnvelope.class);
                if (envelope != null) {
                    String data = envelope.getData();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            PushPayload pushPayload = gson.fromJson(data, PushPayload.class);
                            // If data is the JSON literal null, fromJson returns null and this
                            // call throws, which the inner catch logs.
                            messageId = pushPayload.getMessageId();
                        } catch (Exception ex) {
                            DebugLog.debug("JPushNotificationHelper", ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                DebugLog.debug("JPushNotificationHelper", ex.getMessage());
            }
        }
        return messageId;
    }

    /* ------ Instance Holder ------ */

    private static final class InstanceHolder {
        private static final PushNotificationHelper instance = new PushNotificationHelper();
    }
}
