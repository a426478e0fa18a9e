package com.dorveria.handshake.profile.event

import java.util.Date

/**
 * 功能机构：生日选择
 */
data class BirthdayPickEvent(
    val date: Date?,
    val eventFilter: Int,
)
