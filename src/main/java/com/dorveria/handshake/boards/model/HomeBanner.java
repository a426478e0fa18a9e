/*
 * Gson model of one banner with an image URL, a type, a target URL, a tutor id and two title
 * strings; none is required.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public final class HomeBanner {

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("home_type")
    private String homeType;

    @SerializedName("home_url")
    private String homeUrl;

    @SerializedName("tutor_id")
    private String tutorId;

    @SerializedName("home_maintitle")
    private String homeMaintitle;

    @SerializedName("home_subtitle")
    private String homeSubtitle;
}
