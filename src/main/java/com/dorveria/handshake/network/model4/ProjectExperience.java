/*
 * Gson model for one project: name, position, content text, and start and end dates, all strings.
 * MentorExperience and ProfessionalInfo hold lists of it.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class ProjectExperience {

    @SerializedName("name")
    private String name;

    @SerializedName("date_start")
    private String dateStart;

    @SerializedName("content")
    private String content;

    @SerializedName("position")
    private String position;

    @SerializedName("date_end")
    private String dateEnd;

}
