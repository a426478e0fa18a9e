/*
 * Gson binding for one project entry, listed in IndustryExperience under "project_experiences".
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class ProjectExperience {
    @SerializedName("name")
    private String name;

    /**
     * Dates stay unparsed strings, as in Education and Job.
     */
    @SerializedName("date_start")
    private String dateStart;

    @SerializedName("date_end")
    private String dateEnd;

    @SerializedName("content")
    private String content;

    @SerializedName("position")
    private String position;

}
