/*
 * One prestige entry linking a Tag, a helper UserInfo and a date, all bound by Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class PrestigeRecord {
    @SerializedName("tag")
    private Tag tag;

    @SerializedName("prestige")
    private String prestige;

    @SerializedName("helper")
    private UserInfo helper;

    @SerializedName("date")
    private String date;

}
