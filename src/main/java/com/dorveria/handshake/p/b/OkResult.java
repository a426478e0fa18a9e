/*
 * Gson-mapped response whose only field is the ok flag.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class OkResult {

    @SerializedName("ok")
    private Boolean ok;
}
