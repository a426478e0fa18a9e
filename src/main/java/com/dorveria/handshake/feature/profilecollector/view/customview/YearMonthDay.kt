/*
 * Holds year, month and day strings as one value, with equality and hash code built from all
 * three; the fields are readable only through toString, which gives "2000/01/02" for "2000", "01",
 * "02".
 */
package com.dorveria.handshake.feature.profilecollector.view.customview

class YearMonthDay(
    private val year: String,
    private val month: String,
    private val day: String
) {
    override fun toString(): String {
        return "$year/$month/$day"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is com.dorveria.handshake.feature.profilecollector.view.customview.YearMonthDay) {
            return false
        }

        return year == other.year && month == other.month && day == other.day
    }

    override fun hashCode(): Int {
        var result = year.hashCode()
        result = 31 * result + month.hashCode()
        result = 31 * result + day.hashCode()
        return result
    }
}
