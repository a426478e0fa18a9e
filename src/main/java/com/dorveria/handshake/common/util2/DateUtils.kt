package com.dorveria.handshake.common.util2

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Server times come as ISO 8601 text with an offset, e.g. "2020-03-10T20:00:00+08:00". Every parser
 * returns epoch millis, or null for a missing or unparsable text.
 */
object DateUtils {

    private const val ISO_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
    private const val ISO_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
    private const val ADULT_AGE = 18

    @JvmStatic
    fun parseDateMillis(text: String?, pattern: String): Long? {
        if (text.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(text)?.time
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun parseIsoTimeNoMillis(text: String?): Long? = parseDateMillis(text, ISO_NO_MILLIS)

    @JvmStatic
    fun parseIsoTimeWithMillis(text: String?): Long? = parseDateMillis(text, ISO_WITH_MILLIS)

    @JvmStatic
    fun parseTime(text: String?): Long? = parseIsoTimeNoMillis(text)

    @JvmStatic
    fun parseMillis(text: String?): Long? = parseIsoTimeNoMillis(text)

    @JvmStatic
    fun parseToMillis(text: String?): Long? = parseIsoTimeNoMillis(text)

    @JvmStatic
    fun parse(text: String?): Long? = parseIsoTimeNoMillis(text)

    /** The latest year a birthday may be picked in: birthdays after today can't be chosen. */
    @JvmStatic
    fun getMinBirthYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    /** Zero-based, as Calendar.MONTH. */
    @JvmStatic
    fun getCurrentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH)

    @JvmStatic
    fun getCurrentDay(): Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /** True when someone born on birthday has turned 18 today; false for a missing date. */
    @JvmStatic
    fun isAdult(birthday: Date?): Boolean {
        if (birthday == null) return false
        val adultFrom = Calendar.getInstance().apply {
            time = birthday
            add(Calendar.YEAR, ADULT_AGE)
        }
        return !adultFrom.after(Calendar.getInstance())
    }
}
