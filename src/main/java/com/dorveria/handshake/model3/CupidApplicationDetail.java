/*
 * Carries the same application fields as CupidApplication and also nests a UserProfile under the
 * user key. No accessors are declared, so only Gson's reflection sets its values, and no method of
 * this class reads them back.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class CupidApplicationDetail {
    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("cupid_id")
    private String cupidId;

    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("date_updated")
    private String dateUpdated;

    @SerializedName("free_time")
    private String freeTime;

    /**
     * Height is decoded as a String here too, matching CupidApplication rather than ProfileUpdate.
     */
    @SerializedName("height")
    private String height;

    @SerializedName("id")
    private String id;

    @SerializedName("is_timeout")
    private Boolean isTimeout;

    @SerializedName("occupation")
    private String occupation;

    @SerializedName("photo")
    private String photo;

    @SerializedName("province")
    private String province;

    @SerializedName("reason")
    private String reason;

    @SerializedName("status")
    private String status;

    @SerializedName("user")
    private UserProfile user;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("weixin")
    private String weixin;
}
