/*
 * Turns an ISO timestamp into a count of time left until it. It uses the largest unit the
 * remainder stays under: seconds below a minute, minutes below an hour, hours below a day, and
 * days below thirty days. Anything longer gives an empty string. Counts are floored and clamped at
 * zero before unitSuffix is appended.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.common.util2.DateUtils
import java.util.Date

object RelativeTimeFormatter {
    fun formatTimeLeft(timeStr: String?, isSystem: Boolean): String {
        var endTimeLong = DateUtils.parseIsoTimeNoMillis(timeStr)
        if (isSystem) {
            // System deadlines count ten minutes (600,000 ms) early; a null parse stays null.
            endTimeLong = endTimeLong?.minus(10 * 60 * 1000)
        }
        // A null parse gives 0 here, which lands in the seconds branch and formats as 0. For
        // example, 90,000 ms falls in the minutes branch and gives 1.
        val timeLimit: Long = (endTimeLong?.minus(Date().time)) ?: 0
        when {
            timeLimit < 60 * 1000 -> {
                return formatCount(toSeconds(timeLimit)) + unitSuffix("", isSystem)
            }
            timeLimit < 60 * 60 * 1000 -> {
                return formatCount(toMinutes(timeLimit)) + unitSuffix("", isSystem)
            }
            timeLimit < 24 * 60 * 60 * 1000 -> {
                return formatCount(toHours(timeLimit)) + unitSuffix("", isSystem)
            }
            // toLong stops Int overflow, since 30 days is 2,592,000,000 ms.
            timeLimit < 30 * 24 * 60 * 60 * 1000.toLong() -> {
                return formatCount(toDays(timeLimit)) + unitSuffix("", isSystem)
            }
            else -> return ""
        }
    }

    private fun toSeconds(timeLimit: Long): Long {
        return timeLimit / 1000
    }

    private fun toMinutes(timeLimit: Long): Long {
        return toSeconds(timeLimit) / 60
    }

    private fun toHours(timeLimit: Long): Long {
        return toMinutes(timeLimit) / 60
    }

    private fun toDays(timeLimit: Long): Long {
        return toHours(timeLimit) / 24
    }

    /**
     * Past deadlines give negative counts, which show as 0.
     */
    private fun formatCount(count: Long): String = "${maxOf(count, 0)}"

    private fun unitSuffix(unit: String, isSystem: Boolean) =
        when {
            unit == "" -> ""
            unit == "" -> ""
            unit == "" -> ""
            else -> ""
        }
}
