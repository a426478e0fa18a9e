/*
 * Gson model for a reply whose only field is a nullable Boolean ok.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class OkResponse {

    @SerializedName("ok")
    private Boolean ok;
}
