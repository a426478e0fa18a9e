/*
 * Id and type of the test part that TestQuestions refers to.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TestPartRef {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
}
