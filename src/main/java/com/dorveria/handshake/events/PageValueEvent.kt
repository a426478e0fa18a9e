package com.dorveria.handshake.events

import com.google.gson.annotations.SerializedName

// 页面事件
class PageValueEvent(
        @field:SerializedName("page_id") val pageId: Int,
        @field:SerializedName("type") val type: String,
        @field:SerializedName("value") val value: String?
)
