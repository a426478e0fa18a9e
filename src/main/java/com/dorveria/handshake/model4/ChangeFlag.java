/*
 * Carries one Boolean written under the "is_change" key, which stays null until setChange is
 * called.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChangeFlag {
    @SerializedName("is_change")
    private Boolean change;

    public void setChange(Boolean change) {
        this.change = change;
    }
}
