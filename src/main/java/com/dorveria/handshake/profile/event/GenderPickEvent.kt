package com.dorveria.handshake.profile.event

/**
 * 功能机构：性别选择
 */
data class GenderPickEvent(
    val gender: String?,
    val eventFilter: Int,
)
