/*
 * Gson fills the description, id and title fields from the matching JSON keys; the class defines
 * no getters or setters.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class Announcement {
    @SerializedName("description")
    private String description;
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
}
