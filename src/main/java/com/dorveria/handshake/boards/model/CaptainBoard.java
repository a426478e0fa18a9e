/*
 * Gson board envelope of key, name and a values list of CaptainItem, exposed only through
 * getCaptains.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CaptainBoard {

    @SerializedName("key")
    private String key;

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private List<CaptainItem> values;

    /**
     * Returns the stored list itself, null when values is missing from the JSON.
     */
    public List<CaptainItem> getCaptains() {
        return values;
    }
}
