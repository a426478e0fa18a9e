/*
 * A named category that holds child Tag objects under the JSON key children, one level deep.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagCategory {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("children")
    private List<Tag> children;
}
