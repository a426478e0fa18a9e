/*
 * Gson binding for one review record with id, type, uid, avatar, images, status and remark.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewRecord2 {
    /**
     * diff is typed as EmptyResponse, so Gson keeps only the keys that type declares from this
     * object.
     */
    @SerializedName("diff")
    private EmptyResponse diff;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("review_status")
    private String reviewStatus;

    @SerializedName("remark")
    private String remark;

    @SerializedName("id")
    private Integer id;

    @SerializedName("type")
    private String type;

    @SerializedName("uid")
    private String uid;

    @SerializedName("images")
    private List<String> images;

}
