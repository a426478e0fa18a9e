/*
 * Describes one part with an avatar, a part id and a title read by Gson; only avatar and title
 * have getters.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class PartInfo {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("part_id")
    private String partId;

    @SerializedName("title")
    private String title;

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }
}
