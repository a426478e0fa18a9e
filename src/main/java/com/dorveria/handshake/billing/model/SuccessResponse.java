/*
 * Gson-mapped reply holding one boxed ok flag, which is null when absent.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("ok")
    private Boolean ok;

}
