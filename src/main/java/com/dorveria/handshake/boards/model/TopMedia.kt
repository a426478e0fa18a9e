package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * TopMedia
 *
 */
class TopMedia {

    /**
     * Either field may be null when the server omits that key.
     */
    @SerializedName("top_pic")
    val pic: String? = null
    @SerializedName("top_video")
    val video: String? = null

}
