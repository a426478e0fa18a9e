package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A topic as listed in a schedule or a recommendation: visibility is "private", "audible" or "open",
 * durationType "extended" for a long session; startTime is the raw ISO text from the server.
 */
public class Topic {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("applicant_count")
    private Integer applicantCount;
    @SerializedName("visibility")
    private String visibility;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("duration_type")
    private String durationType;
    @SerializedName("tips")
    private String tips;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Schedules and time slots call the id topicId and the title name.
     */
    public String getTopicId() {
        return id;
    }

    public String getName() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getTags() {
        return tags;
    }

    public Integer getApplicantCount() {
        return applicantCount;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDurationType() {
        return durationType;
    }

    public String getTips() {
        return tips;
    }
}
