/*
 * A named item with an integer id and prestige; PrestigeRecord reads prestige as a String instead.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class PrestigeItem {
    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private Integer id;

    @SerializedName("prestige")
    private Integer prestige;

}
