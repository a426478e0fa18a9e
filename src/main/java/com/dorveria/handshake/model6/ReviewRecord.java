/*
 * Gson-mapped review entry: a uid, a type, a review status, a remark string and a list of image
 * strings.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewRecord {
    @SerializedName("uid")
    private String uid;
    @SerializedName("type")
    private String type;
    @SerializedName("review_status")
    private String reviewStatus;
    @SerializedName("remark")
    private String remark;
    @SerializedName("images")
    private List<String> images;
}
