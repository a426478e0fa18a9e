/*
 * User card parsed from JSON with an icon, id, name, a nested StarStats object and two flags; the
 * is_stared flag can be changed locally through its setter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UserCard {
    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private String id;
    /**
     * is_both_interested has no accessor and is only set by Gson.
     */
    @SerializedName("is_both_interested")
    private Boolean isBothInterested;
    @SerializedName("is_stared")
    private Boolean isStared;
    @SerializedName("name")
    private String name;
    @SerializedName("statistics")
    private StarStats statistics;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsStared() {
        return isStared;
    }

    public String getName() {
        return name;
    }

    public StarStats getStatistics() {
        return statistics;
    }

    /**
     * Changes only this in-memory object; nothing here sends the new value anywhere.
     */
    public void setIsStared(Boolean isStared) {
        this.isStared = isStared;
    }
}
