/*
 * Holds a category record read from JSON. The dates stay unparsed strings, and no accessors are
 * declared, so Gson sets the private fields through reflection.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CategoryItem {
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("date_updated")
    private String dateUpdated;
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("order_score")
    private Integer orderScore;
}
