/*
 * Gson binding for one job entry, listed under "jobs" in MentorProfile2 and UserProfile.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class Job {
    @SerializedName("id")
    private Integer id;

    @SerializedName("company")
    private String company;

    @SerializedName("occupation")
    private String occupation;

    /**
     * Start and end dates stay raw strings.
     */
    @SerializedName("date_start")
    private String dateStart;

    @SerializedName("date_end")
    private String dateEnd;

}
