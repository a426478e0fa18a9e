// Stand-in for JPush cn.jpush.android.service.JCommonService: the JPush Android SDK is not served by
// Maven and cannot run here. The service the app subclasses to keep JPush's connection alive; there is
// no connection, so it offers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
