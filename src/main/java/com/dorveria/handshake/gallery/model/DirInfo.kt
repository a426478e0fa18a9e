package com.dorveria.handshake.gallery.model

import com.google.gson.annotations.SerializedName

/**
 *
 * @Description 文件夹信息（名称、封面图、图片数）
 */
class DirInfo (
    @SerializedName("name") val name: String,
    @SerializedName("cover_image") var coverImage: String? = null,
    @SerializedName("image_num") var imageNum: Int = 0,
    @SerializedName("dic") val dic: String? = null)
