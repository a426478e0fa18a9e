/*
 * Carries the same keys as CareerEntry plus "avatar", all as strings bound by Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class WorkCard {
    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("avatar")
    private String avatar;

    /**
     * start_year is a String, so no numeric check applies.
     */
    @SerializedName("start_year")
    private String startYear;

}
