/*
 * Gson model of a tag: a numeric id and a name.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class Tag {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

}
