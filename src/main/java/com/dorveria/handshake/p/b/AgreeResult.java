/*
 * Gson-mapped response carrying the is_agree flag, null when the key is absent.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class AgreeResult {

    @SerializedName("is_agree")
    private Boolean isAgree;
}
