/*
 * Turns chat timestamps into Chinese display labels and checks how close two timestamps are. Most
 * public functions parse ISO strings without milliseconds through DateUtils into epoch millis.
 * They then ask classifyDayOffset how that instant's calendar day relates to the device's current
 * day, in the default time zone, and pick 今天, 明天, 后天, 昨天 or a month-day text from the answer. Each
 * private formatter builds its own SimpleDateFormat per call, so no formatter instance is shared
 * between threads.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import android.content.Context
import com.dorveria.handshake.R
import com.dorveria.handshake.common.util2.DateUtils
import com.dorveria.handshake.common.html.HtmlFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ChatDateFormatter {
fun formatChatTimeLabel(context: Context, formattedChatDate: String, isToday: Boolean): String {
    val chattedDate = DateUtils.parseIsoTimeNoMillis(formattedChatDate)
    val dateInfo = buildChatDateInfo(chattedDate)
    val dateAlias = dateInfo?.monthDayAlias ?: dateInfo?.monthDay
    val timeStr = dateInfo?.hourMinute
    // The separator gets the textLight HtmlFormat styling in every case but one: an alias of 今天
    // while isToday is false gets a plain " / ".
    val separator = if (isToday || dateAlias != "今天") {
        HtmlFormat.getHtmlString(context, " / ", R.color.textLight)
    } else {
        " / "
    }
    return "$dateAlias $separator $timeStr"
}

fun formatChatDateLabel(formattedChatDate: String): String {
    val chattedDate = DateUtils.parseIsoTimeNoMillis(formattedChatDate)
    val dateInfo = buildChatDateInfo(chattedDate)
    val dateAlias = dateInfo?.monthDayAlias // 如果是今天、明天、后天，就直接用这个值，否则是 3月10日
    val monthDay = dateInfo?.monthDay
    val timeStr = dateInfo?.hourMinute
    return if (dateAlias != null) {
        "$dateAlias $timeStr"
    } else {
        "$monthDay $timeStr"
    }
}

fun formatRelativeDate(formattedDate: String): String? {
    val date = DateUtils.parseIsoTimeNoMillis(formattedDate)
    if (date != null) {
        // The 10-minute shift happens before classification, so it can change the day: 00:05 today
        // becomes 23:55 yesterday, which has no branch of its own and falls to the month-day
        // format.
        val millis = date - 10 * 60 * 1000 // 时间少了10分钟
        when (classifyDayOffset(millis)) {
            DayRelation.TODAY -> return formatTodayTime(millis)
            DayRelation.TOMORROW -> return formatTomorrowTime(millis)
            DayRelation.THE_DAY_AFTER_TOMORROW -> return formatDayAfterTomorrowTime(millis)
            else -> return formatMonthDayTime(millis)
        }
    }
    return null
}

fun isWithinQuarterHour(current: String?, next: String?): Boolean { // 前后消息在15分钟内
    val currentMillis = DateUtils.parseIsoTimeNoMillis(current)
    val nextMillis = DateUtils.parseIsoTimeNoMillis(next)
    // If current fails to parse it counts as 0, so diff becomes next's whole epoch value and
    // misses the 15-minute window for present-day times.
    val diff = nextMillis?.minus(currentMillis ?: 0)
    // The window is 0 to 899999 ms and next must not precede current: 10:00:00 then 10:14:59 is
    // true, 10:15:00 is false.
    return diff != null && diff in 0 until 15 * 60 * 1000L
}

fun isWithinTwentySeconds(current: String?, next: String?): Boolean {
    val currentMillis = DateUtils.parseIsoTimeNoMillis(current)
    val nextMillis = DateUtils.parseIsoTimeNoMillis(next)
    // Unlike isWithinQuarterHour, the difference is current minus next, so current must be the
    // later one.
    val diff = currentMillis?.minus(nextMillis ?: 0)

    // 1..19999 ms excludes equal timestamps, and a gap of exactly 20 s is false.
    return diff != null && diff in 1..(20 * 1000 - 1)
}

fun isWithinTenMinutes(current: String?, next: String?): Boolean {
    val currentMillis = DateUtils.parseIsoTimeNoMillis(current)
    val nextMillis = DateUtils.parseIsoTimeNoMillis(next)
    val diff = currentMillis?.minus(nextMillis ?: 0)

    // Same rule with 1 to 599999 ms.
    return diff != null && diff in 1..(10 * 60 * 1000 - 1)
}

/**
 * Returns null only when millis is null. Otherwise every field is filled, and the alias is null
 * for any day outside today through the day after tomorrow, yesterday included.
 */
fun buildChatDateInfo(millis: Long?, monthDayPattern: String = "M月d日"): ChatDateInfo? {
    if (millis != null) {
        val dayKey = formatDateCompact(millis)
        val monthDay = formatWithPattern(millis, monthDayPattern)
        val hourMinute = formatClockTime(millis)
        val alias = when (classifyDayOffset(millis)) {
            DayRelation.TODAY -> "今天"
            DayRelation.TOMORROW -> "明天"
            DayRelation.THE_DAY_AFTER_TOMORROW -> "后天"
            else -> null
        }
        return ChatDateInfo(dayKey, monthDay, alias, hourMinute)
    }
    return null
}

fun parseChatDateInfoFromDate(dateStr: String): ChatDateInfo? {
    val millis = DateUtils.parseDateMillis(dateStr, "yyyy-MM-dd")
    return buildChatDateInfo(millis)
}

fun parseChatDateInfo(dateTimeStr: String, monthDayPattern: String = "M月d日"): ChatDateInfo? {
    val millis = DateUtils.parseIsoTimeNoMillis(dateTimeStr)
    return buildChatDateInfo(millis, monthDayPattern)
}

fun formatChatListTime(millis: Long?): String? {
    if (millis == null) return null
    // Tomorrow and later days fall into the month-day branch with older dates.
    return when (classifyDayOffset(millis)) {
        DayRelation.TODAY -> formatClockTime(millis)
        DayRelation.YESTERDAY -> "昨天"
        else -> formatWithPattern(millis)
    }
}

fun formatNotificationDate(formattedDate: String, shouldSubtractMinute: Boolean = false): String? {
    var millis = DateUtils.parseIsoTimeNoMillis(formattedDate)
    if (shouldSubtractMinute) {
        // Like the shift in formatRelativeDate, this one-minute subtraction runs before
        // classification and can move an instant just after midnight into the previous day.
        millis = millis?.minus(60 * 1000)
    }
    if (millis != null) {
        return when (classifyDayOffset(millis)) {
            DayRelation.TODAY -> formatTodayTime(millis)
            DayRelation.TOMORROW -> formatTomorrowTime(millis)
            DayRelation.THE_DAY_AFTER_TOMORROW -> formatDayAfterTomorrowTime(millis)
            else -> formatMonthDayTime(millis)
        }
    }
    return null
}

fun formatTimeOfDay(formattedDate: String?): String? {
    if (formattedDate != null) {
        val millis = DateUtils.parseIsoTimeNoMillis(formattedDate)
        if (millis != null) {
            return formatClockTime(millis)
        }
    }
    return null
}

private fun classifyDayOffset(timeMillis: Long): DayRelation {
    val date = Calendar.getInstance()
    date.timeInMillis = timeMillis
    val today = Calendar.getInstance()
    // Within one year the result is the day-of-year difference; across years only a
    // December/January pair can be adjacent.
    return when (date.get(Calendar.YEAR) - today.get(Calendar.YEAR)) {
        0 -> classifyDayDiff(date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)) // 0: 表示同一年
        // 跨年：只有12月与次年1月的日期可能相邻
        1 -> if (date.get(Calendar.MONTH) == 0 && today.get(Calendar.MONTH) == 11) {
            // December always has 31 days, so the gap is the January day plus the days left in
            // December: today Dec 30 and date Jan 1 give 1 + 1 = 2, the day after tomorrow.
            classifyDayDiff(date.get(Calendar.DAY_OF_MONTH) + (31 - today.get(Calendar.DAY_OF_MONTH)))
        } else {
            DayRelation.ELSE
        }
        -1 -> if (date.get(Calendar.MONTH) == 11 && today.get(Calendar.MONTH) == 0) {
            // Mirror case: today Jan 1 and date Dec 31 give -(1 + 0) = -1, yesterday.
            classifyDayDiff(-(today.get(Calendar.DAY_OF_MONTH) + (31 - date.get(Calendar.DAY_OF_MONTH))))
        } else {
            DayRelation.ELSE
        }
        else -> DayRelation.ELSE
    }
}

/**
 * Only offsets -1 through 2 get a name; two days ago, for example, is ELSE.
 */
private fun classifyDayDiff(dayDiff: Int): DayRelation {
    return when (dayDiff) {
        -1 -> DayRelation.YESTERDAY
        0 -> DayRelation.TODAY
        1 -> DayRelation.TOMORROW
        2 -> DayRelation.THE_DAY_AFTER_TOMORROW
        else -> DayRelation.ELSE
    }
}

private fun formatTodayTime(timeInMillis: Long): String {
    val sdf = SimpleDateFormat("今天 HH:mm", Locale.getDefault())
    return sdf.format(Date(timeInMillis))
}

private fun formatTomorrowTime(timeInMillis: Long): String {
    val sdf = SimpleDateFormat("明天 HH:mm", Locale.getDefault())
    return sdf.format(Date(timeInMillis))
}

private fun formatDayAfterTomorrowTime(timeInMillis: Long): String {
    val sdf = SimpleDateFormat("后天 HH:mm", Locale.getDefault())
    return sdf.format(Date(timeInMillis))
}

private fun formatMonthDayTime(timeInMillis: Long): String {
    val sdf = SimpleDateFormat("M月d日 HH:mm", Locale.getDefault())
    return sdf.format(Date(timeInMillis))
}

private fun formatClockTime(timeInMillis: Long): String {
    val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
    return sdf.format(Date(timeInMillis))
}

private fun formatWithPattern(timeInMillis: Long, pattern: String = "M月d日"): String {
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    return sdf.format(Date(timeInMillis))
}

private fun formatDateCompact(timeInMillis: Long): String {
    val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    return sdf.format(Date(timeInMillis))
}
}
