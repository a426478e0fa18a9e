// Stand-in for Facebook com.facebook.appevents.AppEventsLogger: facebook-core is served by Maven but needs
// an app id and Facebook's backend. With no backend, logged events go to the debug log only.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, eventName + (parameters == null ? "" : " " + parameters));
    }
}
