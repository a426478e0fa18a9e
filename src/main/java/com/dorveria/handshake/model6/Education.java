/*
 * Gson binding for one education entry, listed in MentorProfile2 and UserProfile under
 * "educations".
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class Education {
    @SerializedName("id")
    private Integer id;

    @SerializedName("school")
    private String school;

    @SerializedName("degree")
    private String degree;

    /**
     * Dates are kept as raw strings, and nothing here parses them.
     */
    @SerializedName("date_start")
    private String dateStart;

    @SerializedName("date_end")
    private String dateEnd;

}
