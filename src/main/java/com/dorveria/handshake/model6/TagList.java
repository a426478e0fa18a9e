/*
 * Wraps the "tags" array of Tag objects for Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagList {
    @SerializedName("tags")
    private List<Tag> tags;

}
