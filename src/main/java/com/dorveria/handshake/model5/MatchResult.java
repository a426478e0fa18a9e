/*
 * Holds a Gson-read result with a list of matched progress entries, a list of personality tests
 * and one three-view test part. Getters exist for matched_person and three_view_test but not for
 * personality_tests.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchResult {
    @SerializedName("matched_person")
    private List<MatchProgress> matchedPerson;

    @SerializedName("personality_tests")
    private List<TopicCategory> personalityTests;

    @SerializedName("three_view_test")
    private PartInfo threeViewTest;

    public List<MatchProgress> getMatchedPerson() {
        return matchedPerson;
    }

    public PartInfo getThreeViewTest() {
        return threeViewTest;
    }
}
