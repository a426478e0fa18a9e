/*
 * Request body for bindDevice holding only the device_id, set before the call.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class BindRequest {

    @SerializedName("device_id")
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
