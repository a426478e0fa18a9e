/*
 * Formats millisecond durations as minutes'seconds" text, either counting a started second as
 * whole or truncating it. It also tests whether a duration exceeds one minute, and the object
 * forwards to the extensions.
 */
package com.dorveria.handshake.feature.moment.view.widget

fun Long.formatSeconds() : String {
    val secs = this.toCeilSeconds()
    return "${secs / 60}'${secs % 60}\""
}

/**
 * Truncates instead of rounding up: 61500 ms gives 1'1" here, but 1'2" from formatSeconds.
 */
fun Long.formatMillis() : String {
    val secs = this / 1000
    return "${secs / 60}'${secs % 60}\""
}

// milliseconds to seconds, a started second counts as a whole one
private fun Long.toCeilSeconds(): Long {
    val secs = this / 1000
    return secs + if (this % 1000 > 0) 1 else 0
}

/**
 * Strictly greater, so exactly 60000 ms is not over a minute.
 */
fun Long.isOverMinute(): Boolean {
    return this > 60000
}

object DurationFormatter {
    fun formatSeconds(millis: Long): String = millis.formatSeconds()

    fun formatMillis(millis: Long): String = millis.formatMillis()

    fun isOverMinute(millis: Long): Boolean = millis.isOverMinute()
}
