/*
 * Wraps one is_show flag decoded from JSON, which is null if the key is absent.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class ShowStatus {
    @SerializedName("is_show")
    private Boolean isShow;
}
