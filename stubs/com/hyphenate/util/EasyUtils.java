// Stand-in for the Hyphenate (Easemob) IM 3.x SDK class of this name: the real SDK runs on native code
// (libhyphenate) that cannot load on a desktop JVM; this in-process version keeps the same API.
package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;
import java.util.List;

public class EasyUtils {
    /** True when this app's process is the one the user sees (foreground importance). */
    public static boolean isAppRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
