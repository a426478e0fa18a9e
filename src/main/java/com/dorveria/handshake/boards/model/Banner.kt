/*
 * Gson model for one banner, with its id, type and image reference.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * Banner
 *
 */
class Banner {

    @SerializedName("id")
    val id: String? = null
    /**
     * Two image keys are mapped here: banner_img stays private, while banner_image is exposed.
     */
    @SerializedName("banner_img")
    private val bannerImg: String? = null
    @SerializedName("banner_image")
    val bannerImage: String? = null
    @SerializedName("type")
    val type: String? = null

}
