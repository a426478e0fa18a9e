/*
 * Gson-mapped response whose success value arrives as a string, not a boolean.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class SuccessResult {

    @SerializedName("success")
    private String success;
}
