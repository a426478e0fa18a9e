/*
 * Wraps one code string that Gson binds to the JSON key code.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class CodeInfo {
    @SerializedName("code")
    private String code;
}
