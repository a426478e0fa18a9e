/*
 * Gson board shape whose values is one string, not a list, unlike Board and the other filters.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class StringFilter {

    @SerializedName("key")
    private String key;

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private String values;
}
