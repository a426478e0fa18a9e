package com.dorveria.handshake.profile.event

import com.zaaach.countrypicker.model.Country

/**
 * 功能机构：国家地域选择数据
 */
data class CountryPickEvent(
    val country: Country?,
    val eventFilter: Int,
)
