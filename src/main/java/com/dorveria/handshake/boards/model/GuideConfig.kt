/*
 * Gson model for guide content: two image references, one under a _v2 key, and a URL. All three
 * are null by default.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * Guide Config
 *
 */
class GuideConfig {

    @SerializedName("guide_image")
    private val guideImage: String? = null
    @SerializedName("guide_image_v2")
    private val guideImageV2: String? = null
    @SerializedName("guide_url")
    private val guideUrl: String? = null

}
