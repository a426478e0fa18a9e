package com.dorveria.handshake.profile.event

import com.zaaach.countrypicker.c.b

/**
 * 功能机构：国家地域选择数据
 */
data class CountryPickEvent(
    val country: b?,
    val eventFilter: Int,
)
