/*
 * Gson-mapped share payload of text, image links and a target link; it is Serializable, and only
 * targetUrl is declared non-null.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShareInfo(
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("thumb_url") val thumbUrl: String?,
    @SerializedName("target_url") val targetUrl: String
) : Serializable
