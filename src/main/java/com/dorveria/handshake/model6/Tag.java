/*
 * An id and name pair read by Gson, whose getters return null for absent keys.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class Tag {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
