package com.dorveria.handshake.core.device.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Gives this device a stable UUID: built from ANDROID_ID when there is one, otherwise random, and
 * kept in preferences so later calls return the same value.
 */
public final class AudienceMemberViewHolder {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_KEY = "device_uuid";

    private final UUID uuid;

    public AudienceMemberViewHolder(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_KEY, null);
        if (stored != null) {
            uuid = UUID.fromString(stored);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            prefs.edit().putString(PREFS_KEY, uuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
