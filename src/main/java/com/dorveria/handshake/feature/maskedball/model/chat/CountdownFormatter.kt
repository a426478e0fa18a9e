package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.common.util2.DateUtils

/**
 * Formats countdown text for a chat start date.
 */
object CountdownFormatter {

    /**
     * Returns the display range string for a chat session starting at [startDate]:
     * from 10 minutes before the start to 1 minute before the start.
     */
    fun rangeText(startDate: String?): String? {
        if (startDate == null) return null
        val timestamp = DateUtils.parseIsoTimeNoMillis(startDate) ?: return null
        // 600000 ms is 10 minutes and 60000 ms is 1 minute, so a 20:00 start gives a range of
        // 19:50 to 19:59.
        val startMs = timestamp - 600000
        val endMs = timestamp - 60000
        val startInfo = ChatDateFormatter.buildChatDateInfo(startMs)
        val endInfo = ChatDateFormatter.buildChatDateInfo(endMs)
        val startStr = if (startInfo != null) {
            val dateStr = startInfo.monthDayAlias ?: startInfo.monthDay
            "$dateStr${startInfo.hourMinute}"
        } else {
            null
        }
        // Only the time of day is used for the end, because it falls on the same day as the start
        // or later.
        val endStr = endInfo?.hourMinute
        return "$startStr—$endStr"
    }

    /**
     * Returns the time left until 10 minutes before [formattedChatStartDate] (e.g. "60分钟").
     */
    fun untilStartText(formattedChatStartDate: String): String? {
        val timestamp = DateUtils.parseIsoTimeNoMillis(formattedChatStartDate) ?: return null
        // Targets 10 minutes before the start. A negative difference yields negative minutes.
        return formatDuration(timestamp - 600000L - System.currentTimeMillis())
    }

    /**
     * Returns the time left until [formattedChatStartDate].
     */
    fun sinceStartText(formattedChatStartDate: String): String? {
        val timestamp = DateUtils.parseIsoTimeNoMillis(formattedChatStartDate) ?: return null
        return formatDuration(timestamp - System.currentTimeMillis())
    }

    private fun formatDuration(rawDiffMs: Long): String {
        // Integer division truncates, so 89_999 ms gives 1 minute.
        val totalMinutes = rawDiffMs / 1000 / 60
        // The comparison is strict, so exactly 60 minutes prints "60分钟", 61 prints "1小时1分钟" and
        // 125 prints "2小时5分钟".
        return if (totalMinutes > 60) {
            val hours = totalMinutes / 60
            "${hours}小时${totalMinutes % 60}分钟"
        } else {
            "${totalMinutes}分钟"
        }
    }
}
