package com.dorveria.handshake.feature.meet.controller.util

import com.dorveria.handshake.common.util2.DateUtils

object MeetTimeUtils {

    /**
     * Time left until [expiredAt] (ISO 8601, no millis), e.g. "1小时5分钟" or "45分钟"; a time
     * already past gives "0分钟", and a missing or unreadable time gives "".
     */
    @JvmStatic
    fun formatRemainingTime(expiredAt: String?): String {
        val expiredMs = DateUtils.parseIsoTimeNoMillis(expiredAt) ?: return ""
        val minutes = maxOf(0L, expiredMs - System.currentTimeMillis()) / 1000 / 60
        return if (minutes >= 60) "${minutes / 60}小时${minutes % 60}分钟" else "${minutes}分钟"
    }
}
