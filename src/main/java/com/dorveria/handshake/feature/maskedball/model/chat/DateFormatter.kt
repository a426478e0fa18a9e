/*
 * Converts between date strings, epoch-millisecond timestamps and display text with
 * SimpleDateFormat, building a new formatter on every call. formatDate parses with one pattern and
 * formats with another, parseTimestamp only parses, and formatTimestamp only formats.
 * formatChatTime finds local midnight, picks an output pattern by where the timestamp falls
 * relative to it, and hands the work to formatTimestamp with the Chinese locale.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date parsing and formatting helpers.
 */
object DateFormatter {

    /**
     * Format a date string from one pattern to another.
     * Returns [fallback] if parsing fails.
     */
    fun formatDate(
        text: String?,
        inputPattern: String,
        outputPattern: String,
        fallback: String? = null,
        offsetMillis: Long = 0L,
    ): String? {
        if (text.isNullOrEmpty()) return fallback
        val date = try {
            // Parsing uses the device default locale and time zone, so the same text can map to
            // different instants on devices in different zones.
            java.text.SimpleDateFormat(inputPattern, Locale.getDefault()).parse(text)
        } catch (e: java.text.ParseException) {
            null
        }
        if (date == null) return fallback
        // The offset shifts the parsed instant before output; for example, an offset of 3600000
        // turns a parsed 10:00 into 11:00.
        val outputStr = java.text.SimpleDateFormat(outputPattern, Locale.getDefault())
            .format(Date(date.time + offsetMillis))
        return outputStr ?: fallback
    }

    /**
     * Format a timestamp in milliseconds.
     * Returns [fallback] if timestamp is null.
     */
    fun formatTimestamp(
        timestamp: Long?,
        outputPattern: String,
        locale: Locale = Locale.getDefault(),
        fallback: String? = null,
        offsetMillis: Long = 0L,
        timeZoneId: String? = null,
    ): String? {
        if (timestamp == null) return fallback
        val format = java.text.SimpleDateFormat(outputPattern, locale)
        // A null or empty zone id leaves the formatter on the device time zone.
        if (!timeZoneId.isNullOrEmpty()) {
            format.timeZone = TimeZone.getTimeZone(timeZoneId)
        }
        return format.format(Date(timestamp + offsetMillis))
    }

    /**
     * Parse a date string to timestamp in milliseconds.
     * Returns null if parsing fails.
     */
    fun parseTimestamp(text: String?, inputPattern: String): Long? {
        if (text.isNullOrEmpty()) return null
        val date = try {
            java.text.SimpleDateFormat(inputPattern, Locale.getDefault()).parse(text)
        } catch (e: java.text.ParseException) {
            return null
        }
        return date?.time
    }

    /**
     * Format chat time according to relative day rules:
     * - Today: HH:mm (e.g., "17:49")
     * - Yesterday: 昨天 HH:mm (e.g., "昨天 17:49")
     * - Within last 5 days (before yesterday): 星期x HH:mm (e.g., "星期日 17:49")
     * - Otherwise: yyyy年M月d日 HH:mm (e.g., "2023年5月21日 17:49")
     */
    fun formatChatTime(timestamp: Long): String? {
        // Subtracting the current hour, minute, second and millisecond from now gives local
        // midnight; at 14:30:15.200 it subtracts 50400000 + 1800000 + 15000 + 200 = 52215200 ms.
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        val millis = calendar.get(Calendar.MILLISECOND)
        val todayMs = calendar.time.time -
            hour * 3600000L -
            minute * 60000L -
            second * 1000L -
            millis
        val oneDayMs = 86_400_000L

        return when {
            // The branches are tested in order. The upper bound is inclusive, so a timestamp
            // exactly at the next midnight still shows as today's time, and any later timestamp
            // falls through to the full date.
            timestamp in todayMs..(todayMs + oneDayMs) ->
                formatTimestamp(
                    timestamp = timestamp,
                    outputPattern = "HH:mm",
                    locale = Locale.CHINA,
                    timeZoneId = null
                )

            timestamp >= todayMs - oneDayMs &&
                timestamp < todayMs ->
                formatTimestamp(
                    timestamp = timestamp,
                    outputPattern = "昨天 HH:mm",
                    locale = Locale.CHINA,
                    timeZoneId = null
                )

            // This covers the five days from midnight six days ago up to yesterday's midnight.
            // With the Chinese locale, EEEE gives the full weekday name, such as 星期日.
            timestamp >= todayMs - oneDayMs * 6L &&
                timestamp < todayMs - oneDayMs ->
                formatTimestamp(
                    timestamp = timestamp,
                    outputPattern = "EEEE HH:mm",
                    locale = Locale.CHINA,
                    timeZoneId = null
                )

            else ->
                formatTimestamp(
                    timestamp = timestamp,
                    outputPattern = "yyyy年M月d日 HH:mm",
                    locale = Locale.CHINA,
                    timeZoneId = null
                )
        }
    }
}
