package com.dorveria.handshake.common.util

import com.dorveria.handshake.common.util2.DateUtils
import java.util.Calendar

/**
 * Fields of the current local time, and server time text to epoch millis.
 */
object TimeUtils {

    fun currentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    fun currentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH)

    fun currentDay(): Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    fun currentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    fun currentMinute(): Int = Calendar.getInstance().get(Calendar.MINUTE)

    /**
     * Null for a missing or unparsable ISO 8601 text.
     */
    fun parseTimeMillis(text: String?): Long? = DateUtils.parseIsoTimeNoMillis(text)
}
