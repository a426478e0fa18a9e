/*
 * Describes the client device through its device id, push id, local timezone, user id and a
 * first-open flag. The fields are filled only through setters and written to JSON by Gson.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("is_first_open")
    private Boolean isFirstOpen;

    @SerializedName("j_push_id")
    private String jPushId;

    @SerializedName("local_timezone")
    private String localTimezone;

    @SerializedName("user_id")
    private String userId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setJPushId(String jPushId) {
        this.jPushId = jPushId;
    }

    public void setLocalTimezone(String localTimezone) {
        this.localTimezone = localTimezone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The setter name drops the is prefix, but the annotation keeps the key is_first_open. Because
     * the flag is a boxed Boolean, it can stay null, and under Gson's default settings a null
     * field is left out of the JSON.
     */
    public void setFirstOpen(Boolean isFirstOpen) {
        this.isFirstOpen = isFirstOpen;
    }
}
