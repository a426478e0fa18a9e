// Stand-in for Chuanglan Shanyan com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface: the SDK is
// not served by Maven and cannot run here. Click callback of a custom view added to the authorization
// page.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
