/*
 * Gson board shape with key, name and a values list fixed to PriceOption entries, mirroring Board
 * without generics.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PriceFilter {

    @SerializedName("key")
    private String key;

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private List<PriceOption> values;
}
