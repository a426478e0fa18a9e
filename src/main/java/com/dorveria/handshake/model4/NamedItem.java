/*
 * Wraps one name read from the JSON key "name"; it is null when the key is absent.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class NamedItem {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
