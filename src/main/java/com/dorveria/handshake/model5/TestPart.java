/*
 * Section of a test inside TestPartGroup, with answered and total question counts, remaining
 * attempts, background and type. No getters exist, so these values are not readable through the
 * class itself.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TestPart {
    @SerializedName("answered_question_num")
    private Integer answeredQuestionNum;
    @SerializedName("background")
    private String background;
    @SerializedName("id")
    private String id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("name")
    private String name;
    @SerializedName("remaining_test_times")
    private Integer remainingTestTimes;
    @SerializedName("total_question_num")
    private Integer totalQuestionNum;
    @SerializedName("type")
    private String type;
}
