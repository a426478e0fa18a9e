/*
 * Wraps one "probation_status" string from JSON, bound by Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class ProbationInfo {
    @SerializedName("probation_status")
    private String probationStatus;

}
