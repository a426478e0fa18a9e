package com.dorveria.handshake.analytics

object DurationUtils {
    /**
     * Seconds -> Minutes (Int) by integer division.
     */
    fun toMinutes(seconds: Int?): Int? = seconds?.div(60)

    @JvmStatic
    fun format(seconds: Int?): Int? = toMinutes(seconds)
}
