/*
 * Holds an id and name pair read from JSON. The id is a String here, and setName lets a caller
 * replace the name after loading.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class IdNameItem {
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
