/*
 * Maps the ok flag of a success reply. It has no getter.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class OkResponse {

    @SerializedName("ok")
    private Boolean ok;
}
