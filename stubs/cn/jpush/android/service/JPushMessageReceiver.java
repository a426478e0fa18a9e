// Stand-in for JPush cn.jpush.android.service.JPushMessageReceiver: the JPush Android SDK is not served
// by Maven and cannot run here. The base of the app's receiver for alias and tag results; with no push
// service, no result broadcast arrives.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
