// Stand-in for Chuanglan Shanyan com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener: the SDK is not
// served by Maven and one-click login needs the carrier's sign-in service. Login result callback
// (code 1000 is success).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
