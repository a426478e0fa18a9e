/*
 * Simple id and name pair parsed from JSON; only the name can be changed afterwards, through its
 * setter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class Named {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
