/*
 * Gson model of a success body holding a single ok flag.
 */
package com.dorveria.handshake.friends.model;

import com.google.gson.annotations.SerializedName;

public class OkResponse {

    @SerializedName("ok")
    private Boolean ok;
}
