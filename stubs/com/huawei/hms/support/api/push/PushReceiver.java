// Stand-in for Huawei HMS push com.huawei.hms.support.api.push.PushReceiver: the HMS SDK is not served
// by Maven and needs Huawei Mobile Services on the device. The base of the app's token receiver; with
// no HMS, no token broadcast arrives.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
