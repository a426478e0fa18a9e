/*
 * Small card with an Integer id and the lite_picture and lite_content strings parsed from JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class LiteCard {
    @SerializedName("id")
    private Integer id;
    @SerializedName("lite_picture")
    private String litePicture;
    @SerializedName("lite_content")
    private String liteContent;
}
