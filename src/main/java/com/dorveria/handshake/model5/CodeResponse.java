/*
 * Response holding a single code string, with no accessors defined.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class CodeResponse {
    @SerializedName("code")
    private String code;
}
