/*
 * A named score with a status; score is a String, not a number.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class ScoreItem {
    @SerializedName("status")
    private String status;

    @SerializedName("name")
    private String name;

    @SerializedName("score")
    private String score;

}
