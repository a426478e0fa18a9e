package com.dorveria.handshake.feature.maskedball.view.helper

/**
 * 座位数据
 */
class SeatInfo(val index: Int, val userId: String, val enabled: Boolean = true)
