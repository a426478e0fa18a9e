/*
 * Parsed match outcome combining matched people, quiz questions and a test title; Gson builds the
 * nested MatchedPerson and QuizQuestion lists from the JSON arrays.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchResult {
    @SerializedName("matched_person")
    private List<MatchedPerson> matchedPerson;
    @SerializedName("questions")
    private List<QuizQuestion> questions;
    @SerializedName("test_title")
    private TestTitle testTitle;

}
