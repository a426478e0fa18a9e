// Stand-in for the old Sina Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareCallback: that SDK is not
// served by Maven (the served 11.x has another callback) and sharing needs the Weibo app. The share
// result callback the app implements.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareFail();

    void onWbShareCancel();
}
