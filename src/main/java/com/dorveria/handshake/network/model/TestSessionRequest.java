/*
 * A Gson request body that carries only the test id.
 */
package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of ApiService.createTestSession: the test to start.
 */
public class TestSessionRequest {
    /**
     * Serialized under the JSON key test_id.
     */
    @SerializedName("test_id")
    private String testId;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }
}
