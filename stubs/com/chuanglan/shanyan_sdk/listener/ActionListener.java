// Stand-in for Chuanglan Shanyan com.chuanglan.shanyan_sdk.listener.ActionListener: the SDK is not
// served by Maven and cannot run here. Reports taps on the authorization page (the SDK spells the
// method ActionListner).
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
