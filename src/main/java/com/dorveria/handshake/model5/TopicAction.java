/*
 * Action tag used by RecommendTopic and TopicInfo, holding an action, a value and light and dark
 * icon strings. Each field has both a getter and a setter, so an instance can be parsed from JSON
 * or built by hand.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TopicAction {
    @SerializedName("action")
    private String action;
    @SerializedName("icon")
    private String icon;
    @SerializedName("icon_dark")
    private String iconDark;
    @SerializedName("value")
    private String value;

    public String getAction() { return action; }
    public String getIcon() { return icon; }
    public String getIconDark() { return iconDark; }
    public String getValue() { return value; }
    public void setAction(String action) { this.action = action; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setIconDark(String iconDark) { this.iconDark = iconDark; }
    public void setValue(String value) { this.value = value; }
}
