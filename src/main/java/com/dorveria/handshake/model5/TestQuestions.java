/*
 * Response listing TestQuestion items for one TestPartRef; only the question list can be read
 * back.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestQuestions {
    @SerializedName("questions")
    private List<TestQuestion> questions;
    @SerializedName("test_part")
    private TestPartRef testPart;

    public List<TestQuestion> getQuestions() { return questions; }
}
