/*
 * Gson-mapped draft holding the post text and picture paths.
 */
package com.dorveria.handshake.square.model

import com.google.gson.annotations.SerializedName

/**
 * 通过草稿获取到的内容
 */
class PublishDraft(@SerializedName("content") var content: String? = null,
                   @SerializedName("picture_path_list") var pictures: List<String>? = null) {
    /**
     * True when either the text or the picture list is non-empty.
     */
    fun hasContent(): Boolean = !(content.isNullOrEmpty() && pictures.isNullOrEmpty())

}
