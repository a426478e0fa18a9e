/*
 * Two boxed flags, is_support_voice and is_support_offline, parsed by Gson; absent keys give null.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class ServiceSupport {
    @SerializedName("is_support_voice")
    private Boolean isSupportVoice;
    @SerializedName("is_support_offline")
    private Boolean isSupportOffline;
}
