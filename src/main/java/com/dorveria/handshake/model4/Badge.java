/*
 * Gson-mapped name and icon_url strings; UserDetail2 holds a list of these under topics.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class Badge {
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("name")
    private String name;
}
