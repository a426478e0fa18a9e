/*
 * Holds one action entry that Gson reads from or writes to JSON: an action string, a light icon, a
 * dark icon and a value. Each field has a plain getter and setter, and nothing is checked.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ActionItem {
    @SerializedName("action")
    private String action;
    @SerializedName("icon")
    private String icon;
    /**
     * Filled from the "icon_dark" key and kept apart from icon, so callers choose between the two
     * themselves.
     */
    @SerializedName("icon_dark")
    private String iconDark;
    @SerializedName("value")
    private String value;

    public String getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconDark() {
        return iconDark;
    }

    public String getValue() {
        return value;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconDark(String iconDark) {
        this.iconDark = iconDark;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
