package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a category with an Integer id, a name and an icon string, each read through a
 * getter.
 */
public class Category {

    @SerializedName("category_id")
    private Integer categoryId;

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("icon")
    private String icon;

    /**
     * Returns the boxed Integer, so a missing category_id comes back null and auto-unboxing it
     * would throw.
     */
    public Integer getId() {
        return categoryId;
    }

    public String getName() {
        return categoryName;
    }

    public String getIcon() {
        return icon;
    }
}
