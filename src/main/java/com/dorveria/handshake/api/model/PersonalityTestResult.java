package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.model5.MatchProgress;
import com.dorveria.handshake.outlookapi.model.TestAnswer;

import java.util.List;

/**
 * The outcome of the personality tests (ApiService.getPersonalityTestResult/getTestDetail): the
 * outlook result with the members who matched it, the test result with the matched persons, and
 * the score of each personality type.
 */
public class PersonalityTestResult {
    @SerializedName("outlook_result")
    private TestAnswer outlookResult;
    @SerializedName("members")
    private List<MatchProgress> members;
    @SerializedName("result")
    private TestAnswer result;
    @SerializedName("matched_persons")
    private List<MatchProgress> matchedPersons;
    @SerializedName("personality_tests")
    private List<PersonalityTestItem> personalityTests;

    public TestAnswer getOutlookResult() {
        return outlookResult;
    }

    public List<MatchProgress> getMembers() {
        return members;
    }

    public TestAnswer getResult() {
        return result;
    }

    public List<MatchProgress> getMatchedPersons() {
        return matchedPersons;
    }

    /**
     * The test result's title and picture, shown as the outlook result with the matched persons.
     */
    public TestAnswer getTestTitle() {
        return result;
    }

    public List<PersonalityTestItem> getPersonalityTests() {
        return personalityTests;
    }
}
