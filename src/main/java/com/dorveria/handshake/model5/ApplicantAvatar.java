/*
 * Wraps a single avatar string read from the JSON key avatar.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ApplicantAvatar {
    @SerializedName("avatar")
    private String avatar;
}
