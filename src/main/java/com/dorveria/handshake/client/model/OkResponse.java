/*
 * Gson model of a body whose only field is the boolean "ok".
 */
package com.dorveria.handshake.client.model;

import com.google.gson.annotations.SerializedName;

public class OkResponse {

    @SerializedName("ok")
    private Boolean ok;

}
