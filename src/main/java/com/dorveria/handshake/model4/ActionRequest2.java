/*
 * Holds one string that Gson reads from or writes to the JSON key "action". Its setter and getter
 * touch only that field.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ActionRequest2 {

    @SerializedName("action")
    private String action;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
