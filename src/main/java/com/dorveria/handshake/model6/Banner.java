/*
 * Gson-mapped banner: an image plus a redirect type and URL, with an id and title, where absent
 * keys stay null.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class Banner {
    @SerializedName("id")
    private Integer id;
    @SerializedName("image")
    private String image;
    @SerializedName("redirect_type")
    private String redirectType;
    @SerializedName("redirect_url")
    private String redirectUrl;
    @SerializedName("title")
    private String title;
}
