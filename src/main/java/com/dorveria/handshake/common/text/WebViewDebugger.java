/*
 * A lazily created singleton, built through a holder class on the first getInstance() call. It
 * turns on WebView remote debugging when the app is flagged debuggable and runs on API 19 (KitKat)
 * or later. A null context does nothing.
 */
package com.dorveria.handshake.common.text;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

public final class WebViewDebugger {

    private WebViewDebugger() {
    }

    private static final class SingletonHolder {

        private final static WebViewDebugger instance = new WebViewDebugger();

    }

    public static WebViewDebugger getInstance() {
        return SingletonHolder.instance;
    }

    public void enableDebugging(Context context) {
        if (context != null) {
            boolean isDebugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (isDebugMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The setting is static on WebView, so it applies to every WebView in the
                    // process.
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }

}
