// Stand-in for JPush cn.jpush.android.api.JPushInterface: the JPush Android SDK is not served by Maven
// and its push service (native jcore plus JiGuang's servers) cannot run here. It gives the device a
// local registration id, kept across launches, and keeps the alias and tags set for it.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags).apply();
    }

    /** Session statistics for the push console; there is none here. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Open-rate statistics for the push console; there is none here. */
    public static void reportNotificationOpened(Context context, String msgId) {
    }
}
