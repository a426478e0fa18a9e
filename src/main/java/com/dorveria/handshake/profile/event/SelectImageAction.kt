package com.dorveria.handshake.profile.event

/**
 * 功能机构：选择图片事件
 */
data class SelectImageAction(
    val eventFilter: Int
)
