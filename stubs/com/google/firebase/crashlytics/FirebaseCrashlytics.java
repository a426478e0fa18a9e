// Stand-in for Firebase com.google.firebase.crashlytics.FirebaseCrashlytics: the library is served by
// Maven but needs FirebaseApp set-up (google-services) and throws without it. Custom keys are kept in
// memory; there is no crash backend to send them to.
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new ConcurrentHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        if (key != null) customKeys.put(key, value == null ? "" : value);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }
}
