/*
 * Gson model for one work entry with company, occupation, numeric id, and start and end dates held
 * as strings.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class Job {

    @SerializedName("company")
    private String company;

    @SerializedName("date_start")
    private String dateStart;

    @SerializedName("id")
    private Integer id;

    @SerializedName("date_end")
    private String dateEnd;

    @SerializedName("occupation")
    private String occupation;
}
