/*
 * Gson binding for one career record: title, name, occupation and start year, all read as strings.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class CareerEntry {
    @SerializedName("title")
    private String title;

    @SerializedName("name")
    private String name;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("start_year")
    private String startYear;
}
