/*
 * Gson model for one education entry: school, degree, numeric id, and start and end dates kept as
 * strings.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class Education {

    @SerializedName("date_start")
    private String dateStart;

    @SerializedName("date_end")
    private String dateEnd;

    @SerializedName("id")
    private Integer id;

    @SerializedName("degree")
    private String degree;

    @SerializedName("school")
    private String school;
}
