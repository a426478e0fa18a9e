/*
 * Holds a question's heading and its vote distribution as a list of per-choice counts, both
 * returned as parsed.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Vote distribution for a question.
 */
public class QuestionResult {
    @SerializedName("heading")
    private String heading;

    @SerializedName("result")
    private List<VoteChoice> result;

    public String getHeading() { return heading; }
    /**
     * Returns the parsed list itself, which is null if result was absent.
     */
    public List<VoteChoice> getResult() { return result; }
}
