/*
 * Gson-mapped career entry holding a start year, occupation, title and avatar, all kept as
 * strings.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class CareerItem {
    @SerializedName("start_year")
    private String startYear;
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("title")
    private String title;
    @SerializedName("avatar")
    private String avatar;
}
