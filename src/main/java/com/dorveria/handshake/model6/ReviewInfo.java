/*
 * Review status and remark strings, bound from JSON by Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class ReviewInfo {
    @SerializedName("review_status")
    private String reviewStatus;

    @SerializedName("remark")
    private String remark;

}
