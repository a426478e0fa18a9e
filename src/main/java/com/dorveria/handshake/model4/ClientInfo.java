/*
 * Three string fields, ext, identity and priority, mapped to JSON keys of the same names.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ClientInfo {
    @SerializedName("ext")
    private String ext;
    @SerializedName("identity")
    private String identity;
    @SerializedName("priority")
    private String priority;
}
