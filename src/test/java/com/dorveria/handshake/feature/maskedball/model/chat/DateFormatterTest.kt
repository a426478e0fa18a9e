/*
 * Checks formatChatTime against times built relative to the current moment. Today shows only HH:mm
 * and the previous day shows 昨天. Up to six days back shows a weekday name, and anything earlier a
 * full 年月日 date, with the boundary at midnight six days ago.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/** Messages list: a chat's time shows as today's time, 昨天, a weekday, or a full date. */
class DateFormatterTest {

    /**
     * Moves the current calendar back by whole days, then pins the clock time, so the result lands
     * on that calendar day whenever the test runs.
     */
    private fun daysAgo(days: Int, hour: Int, minute: Int = 0): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -days)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Test
    fun chatTimeDependsOnTheDayItFallsOn() {
        // One minute past midnight today is still today.
        assertEquals("00:01", DateFormatter.formatChatTime(daysAgo(0, 0, 1)))
        assertEquals("昨天 12:30", DateFormatter.formatChatTime(daysAgo(1, 12, 30)))
        // Midnight exactly already counts as yesterday.
        assertEquals("昨天 00:00", DateFormatter.formatChatTime(daysAgo(1, 0)))
        val weekday = DateFormatter.formatChatTime(daysAgo(3, 9))!!
        assertTrue(weekday, weekday.matches(Regex("星期[一二三四五六日] 09:00")))
        // Six days ago at 00:00 is the oldest time still shown as a weekday.
        assertTrue(DateFormatter.formatChatTime(daysAgo(6, 0))!!.startsWith("星期"))

        // One minute earlier is 23:59 on the seventh day back, which crosses into the full-date
        // form; the expected string is built from the same Calendar so it holds for any run date.
        val older = daysAgo(6, 0) - 60_000
        val c = Calendar.getInstance().apply { timeInMillis = older }
        assertEquals("${c.get(Calendar.YEAR)}年${c.get(Calendar.MONTH) + 1}月${c.get(Calendar.DAY_OF_MONTH)}日 23:59",
            DateFormatter.formatChatTime(older))
    }
}
