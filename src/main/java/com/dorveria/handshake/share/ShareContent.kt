package com.dorveria.handshake.share

import com.google.gson.annotations.SerializedName

/**
 * handleShare does nothing for the WeChat and copy-link actions unless targetUrl is non-empty.
 */
class ShareContent {
    @SerializedName("wx_title")
    val wxTitle: String? = null

    @SerializedName("wx_description")
    val wxDescription: String? = null

    @SerializedName("wx_moment")
    val wxMoment: String? = null

    @SerializedName("thumb_url")
    val thumbUrl: String? = null

    @SerializedName("target_url")
    val targetUrl: String? = null
}
