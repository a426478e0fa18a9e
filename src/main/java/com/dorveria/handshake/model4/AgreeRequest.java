/*
 * Request body carrying one optional boolean under the JSON key is_agree, set through its setter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class AgreeRequest {
    @SerializedName("is_agree")
    private Boolean isAgree;

    public void setIsAgree(Boolean isAgree) {
        this.isAgree = isAgree;
    }
}
