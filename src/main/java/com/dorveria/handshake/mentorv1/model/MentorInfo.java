package com.dorveria.handshake.mentorv1.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.api.model.Mentor;

import java.util.List;

/**
 * A mentor search result (MentorApi.search...): the mentors found, the topics found (each with its
 * mentor), a summary line, and mentors recommended when few were found.
 */
public class MentorInfo {
    @SerializedName("mentors")
    private List<Mentor> mentors;
    @SerializedName("topics")
    private List<Mentor> topics;
    @SerializedName("summary")
    private String summary;
    @SerializedName("recommendations")
    private List<Mentor> recommendations;

    public List<Mentor> getMentors() {
        return mentors;
    }

    public List<Mentor> getTopics() {
        return topics;
    }

    public String getSummary() {
        return summary;
    }

    public List<Mentor> getRecommendations() {
        return recommendations;
    }
}
