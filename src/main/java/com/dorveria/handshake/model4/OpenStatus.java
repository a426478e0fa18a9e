/*
 * Holds an is_opened flag that can only be set, not read, through the class.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class OpenStatus {
    @SerializedName("is_opened")
    private Boolean isOpened;

    public void setOpened(Boolean opened) {
        isOpened = opened;
    }
}
