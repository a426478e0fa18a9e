/*
 * Answered flag plus a tested_count; the count is kept as a string, not a number.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TestStatus {
    @SerializedName("is_answered")
    private Boolean isAnswered;
    @SerializedName("tested_count")
    private String testedCount;

}
