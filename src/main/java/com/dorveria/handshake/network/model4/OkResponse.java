/*
 * Gson model whose only field is the boolean read from the key ok.
 */
package com.dorveria.handshake.network.model4;

import com.google.gson.annotations.SerializedName;

public class OkResponse {

    @SerializedName("ok")
    private Boolean ok;
}
