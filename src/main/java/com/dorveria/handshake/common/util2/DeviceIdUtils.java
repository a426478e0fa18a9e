/*
 * Lazily reads a device UUID once, caches its string form in a static field, and keeps an MD5
 * digest of it alongside. getDeviceId must run before getDeviceIdDigest has a value to return.
 */
package com.dorveria.handshake.common.util2;

import android.content.Context;
import android.text.TextUtils;

import com.dorveria.handshake.core.device.uuid.AudienceMemberViewHolder;

import java.util.UUID;

/**
 * 获取设备号
 */
public final class DeviceIdUtils {

    private static String deviceId;

    private static String deviceIdDigest;

    public static String getDeviceId(Context context) {

        // Get device ID and the digest of it.
        if (deviceId == null) {
            // A thrown exception or a null UUID leaves deviceId null, so the next call tries the
            // lookup again.
            try {
                UUID uuid = new AudienceMemberViewHolder(context).getDeviceUuid();
                if (uuid != null) {
                    deviceId = uuid.toString();
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
        if (!TextUtils.isEmpty(deviceId)) {
            // The digest is recomputed on every call with a non-empty id; until such a call
            // happens, getDeviceIdDigest returns null.
            deviceIdDigest = me.panpf.sketch.util.SketchMD5Utils.md5(deviceId);
        }

        // Callers get an empty string rather than null when no id could be read.
        return deviceId == null ? "" : deviceId;
    }

    public static String getDeviceIdDigest() {
        return deviceIdDigest;
    }
}
