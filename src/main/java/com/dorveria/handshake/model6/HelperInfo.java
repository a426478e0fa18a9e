/*
 * Gson binding for one helper's id and avatar, as listed inside HelperTag.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class HelperInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("avatar")
    private String avatar;

}
