/*
 * Gson board shape with key, name and a values list fixed to DurationOption entries, mirroring
 * Board without generics.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DurationFilter {

    @SerializedName("key")
    private String key;

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private List<DurationOption> values;
}
