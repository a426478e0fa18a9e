/*
 * Gson binding for a typed list of image strings under "type" and "images".
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageGroup {
    @SerializedName("type")
    private String type;

    @SerializedName("images")
    private List<String> images;

}
