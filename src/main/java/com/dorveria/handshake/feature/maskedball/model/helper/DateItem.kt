package com.dorveria.handshake.feature.maskedball.model.helper

/**
 * A day as shown in a list row: dayLabel is 今天, 明天 or 后天 (null for other days), date is the
 * month and day in the asked pattern, weekday the day's name.
 */
data class DateItem(val dayLabel: String?, val date: String, val weekday: String?)
