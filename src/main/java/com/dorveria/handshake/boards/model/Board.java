/*
 * Generic Gson envelope: a key, a name and a values list whose element type comes from the caller.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Board<T> {

    @SerializedName("key")
    private String key;

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private List<T> values;

    /**
     * Returns the list as deserialized, null when the values key is absent.
     */
    public List<T> getValues() {
        return values;
    }
}
