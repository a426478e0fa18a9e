/*
 * Holds two nullable flags read from JSON: whether an application was made and whether it was
 * agreed.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class ApplyState {
    //  是否同意过申请
    @SerializedName("is_agree")
    private Boolean isAgree;
    //  是否申请过
    @SerializedName("is_apply")
    private Boolean isApply;
}
