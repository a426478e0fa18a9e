// Stand-in for Chuanglan Shanyan com.chuanglan.shanyan_sdk.OneKeyLoginManager: the SDK is not served by
// Maven and one-click login needs the carrier's sign-in service, which is not reachable here. The
// authorization page never opens: openLoginAuth reports a failure code, so the app takes its other
// login paths.
package com.chuanglan.shanyan_sdk;

import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** Any code but 1000 is a failure; this one says the service is unavailable. */
    private static final int CODE_UNAVAILABLE = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private ShanYanUIConfig authThemeConfig;
    private ActionListener actionListener;
    private boolean checkBoxValue;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.authThemeConfig = config;
    }

    public void openLoginAuth(boolean finishAfterLogin, final OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        if (openListener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> openListener.getOpenLoginAuthStatus(
                CODE_UNAVAILABLE, "{\"innerDesc\":\"one-click login is unavailable\"}"));
    }

    /** No authorization page is ever open. */
    public void finishAuthActivity() {
    }

    public void setCheckBoxValue(boolean checked) {
        this.checkBoxValue = checked;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }
}
