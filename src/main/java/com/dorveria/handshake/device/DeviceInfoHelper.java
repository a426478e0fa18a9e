/*
 * Forwards device identifier requests to DeviceIdUtils: with a context it returns that utility's
 * device id, without one its id digest.
 */
package com.dorveria.handshake.device;

import android.content.Context;

import com.dorveria.handshake.common.util2.DeviceIdUtils;

public final class DeviceInfoHelper {

    public static String getDeviceId(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    public static String getDeviceId() {
        return DeviceIdUtils.getDeviceIdDigest();
    }

}
