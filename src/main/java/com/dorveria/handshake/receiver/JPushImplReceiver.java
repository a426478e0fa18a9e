/*
 * Routes JPush broadcast intents. A received notification is posted on RxBus, while an opened one
 * is reported to PushNotificationHelper and then brings up MainActivity with the same action and
 * extras. After that, every non-null intent of any action goes to PushIntentHandler.
 */
package com.dorveria.handshake.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorveria.handshake.activity.MainActivity;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.intent.IntentHolder;
import com.dorveria.handshake.push.PushNotificationHelper;
import com.dorveria.handshake.tracking.PushIntentHandler;

public class JPushImplReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            RxBus.post(new IntentHolder(intent));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            PushNotificationHelper.getInstance().onNotificationOpened(context, intent);

            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity,
            // and starting an activity from such a context without it fails.
            Intent activityIntent = new Intent(context, MainActivity.class);
            // 如果当前已有task，则直接加入，否则先创建再加入
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.setAction(intent.getAction());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                activityIntent.putExtras(extras);
            }
            context.startActivity(activityIntent);
        }

        // Runs after both branches, and also for actions that match neither.
        PushIntentHandler.handleIntent(intent);
    }
}
