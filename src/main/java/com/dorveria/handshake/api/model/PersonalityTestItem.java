package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.model5.MatchProgress;

import java.util.List;

/**
 * One personality type in the test result: its code and name, the score as a fraction string
 * ("0.45"), a description, and the result id and members of similar degree.
 */
public class PersonalityTestItem {
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("score")
    private String score;
    @SerializedName("desc")
    private String desc;
    @SerializedName("result_id")
    private String resultId;
    @SerializedName("similar_members")
    private List<MatchProgress> similarMembers;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getDesc() {
        return desc;
    }

    public String getResultId() {
        return resultId;
    }

    public List<MatchProgress> getSimilarMembers() {
        return similarMembers;
    }
}
