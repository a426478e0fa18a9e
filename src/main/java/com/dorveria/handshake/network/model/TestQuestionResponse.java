/*
 * Parsed by Gson from the personality test status response. It holds the test id, result id and
 * answered flag, each exposed only through getters.
 */
package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where the current user stands in the personality test (ApiService.getQuestionStatus).
 */
public class TestQuestionResponse {
    @SerializedName("test_id")
    private String testId;
    @SerializedName("result_id")
    private String resultId;
    /**
     * A primitive boolean, so it stays false when is_answered is missing.
     */
    @SerializedName("is_answered")
    private boolean answered;

    public String getTestId() {
        return testId;
    }

    public String getResultId() {
        return resultId;
    }

    public boolean isAnswered() {
        return answered;
    }
}
