// Stand-in for Chuanglan Shanyan com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener: the SDK is
// not served by Maven and one-click login needs the carrier's sign-in service. Result of opening the
// authorization page (code 1000 is success).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
