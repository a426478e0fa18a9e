/*
 * Icon entry with an id, a name, an icon string and an is_inter_with flag parsed into a boxed
 * Boolean.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class IconItem {
    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("is_inter_with")
    private Boolean interWith;
}
