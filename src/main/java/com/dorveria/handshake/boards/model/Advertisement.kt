/*
 * Gson model for one advertisement entry, with a string id, an image reference and a type text.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * Advertisement
 *
 */
class Advertisement {

    @SerializedName("id")
    val id: String? = null
    /**
     * Reads 0 when the JSON has no ad_id key.
     */
    @SerializedName("ad_id")
    internal val adId: Int = 0
    @SerializedName("ad_image")
    val adImage: String? = null
    @SerializedName("ad_type")
    val adType: String? = null

}
