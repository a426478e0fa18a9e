/*
 * Answered flag plus a tested count kept as a string; no accessors.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TestStatus {
    @SerializedName("is_answered")
    private Boolean isAnswered;
    @SerializedName("tested_count")
    private String testedCount;
}
