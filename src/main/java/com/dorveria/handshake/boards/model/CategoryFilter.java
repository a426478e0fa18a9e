/*
 * Gson board shape with key, name and a values list fixed to Category entries, mirroring Board
 * without generics.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryFilter {

    @SerializedName("key")
    private String key;

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private List<Category> values;
}
