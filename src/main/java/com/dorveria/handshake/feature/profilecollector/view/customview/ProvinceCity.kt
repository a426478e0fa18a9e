/*
 * Holds a province name and a city name as one value, with equality and hash code built from both
 * strings; toString joins them with a comma, so "A" and "B" give "A,B".
 */
package com.dorveria.handshake.feature.profilecollector.view.customview

class ProvinceCity(
    private val province: String,
    private val city: String
) {
    override fun toString(): String {
        return "$province,$city"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is com.dorveria.handshake.feature.profilecollector.view.customview.ProvinceCity) {
            return false
        }

        return province == other.province && city == other.city
    }

    override fun hashCode(): Int {
        var result = province.hashCode()
        result = 31 * result + city.hashCode()
        return result
    }

    fun getProvince() = province

    fun getCity() = city
}
