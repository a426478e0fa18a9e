package com.dorveria.handshake.feature.maskedball.model.helper

import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import java.util.Calendar
import java.util.Locale

/**
 * Start dates of parties and rooms (ISO-8601 server strings). dateStarted gives the party's day,
 * startTime its start; either stands in for the other when missing.
 */
object TimeFormatter {

    /** Null when the date is missing or does not parse. */
    fun parse(dateString: String?, pattern: String): DateItem? {
        val millis = DateUtils.parseIsoTimeNoMillis(dateString) ?: return null
        val info = ChatDateFormatter.buildChatDateInfo(millis, pattern) ?: return null
        return DateItem(info.monthDayAlias, info.monthDay,
            DateFormatter.formatTimestamp(millis, "EEEE", Locale.CHINA))
    }

    /** Started, and its day is not over yet. */
    fun isInProgress(dateStarted: String?, startTime: String?): Boolean {
        val start = DateUtils.parseIsoTimeNoMillis(startTime ?: dateStarted) ?: return false
        return start <= System.currentTimeMillis() && !isEnded(dateStarted, startTime)
    }

    /** Its day lies before today. */
    fun isEnded(dateStarted: String?, startTime: String?): Boolean {
        val day = DateUtils.parseIsoTimeNoMillis(dateStarted ?: startTime) ?: return false
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return day < today.timeInMillis
    }

    /** 今天/明天/后天 or the month and day, then the clock time; null when it does not parse. */
    fun formatStartTime(startTime: String): String? = ChatDateFormatter.formatNotificationDate(startTime)
}
