package com.dorveria.handshake.feature.maskedball.view.helper

/**
 * 座位数据
 */
class SeatInfo(val pageId: Int, val userId: String, val enabled: Boolean = true)
