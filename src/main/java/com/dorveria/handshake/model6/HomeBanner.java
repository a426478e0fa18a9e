/*
 * Gson-mapped home entry with a type, main title, subtitle, tutor id, link and image; its keys
 * match HomeEntry's, without album_id and without getters.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class HomeBanner {
    @SerializedName("home_type")
    private String homeType;
    @SerializedName("home_maintitle")
    private String homeMaintitle;
    @SerializedName("home_subtitle")
    private String homeSubtitle;
    @SerializedName("tutor_id")
    private String tutorId;
    @SerializedName("home_url")
    private String homeUrl;
    @SerializedName("image_url")
    private String imageUrl;
}
