/*
 * Gson-mapped home entry whose getters expose the JSON fields under shorter names, each returning
 * null when its key was absent from the payload.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class HomeEntry {
    @SerializedName("home_type")
    private String homeType;
    @SerializedName("home_maintitle")
    private String homeMaintitle;
    @SerializedName("home_subtitle")
    private String homeSubtitle;
    @SerializedName("tutor_id")
    private String tutorId;
    /**
     * Gson fills album_id, but no getter returns it.
     */
    @SerializedName("album_id")
    private String albumId;
    @SerializedName("home_url")
    private String homeUrl;
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The getter names drop the home_ prefix: getType returns home_type, getTitle returns
     * home_maintitle and getUrl returns home_url.
     */
    public String getType() {
        return homeType;
    }

    public String getTitle() {
        return homeMaintitle;
    }

    public String getSubtitle() {
        return homeSubtitle;
    }

    public String getTutorId() {
        return tutorId;
    }

    public String getUrl() {
        return homeUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
