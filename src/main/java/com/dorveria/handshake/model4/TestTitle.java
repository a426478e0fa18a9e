/*
 * Title text and an avatar string for a test, mapped from JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TestTitle {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("title")
    private String title;

}
