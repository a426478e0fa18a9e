package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.model4.UserCard2

/**
 * Location text of a profile card, in the same form as AddressFormatter.formatAddress: "province
 * city" in China, the city alone without a country, the country before the city or province
 * elsewhere.
 */
object ProfileTextHelper {

    fun getCityText(profile: UserCard2?): String? {
        val p = profile ?: return null
        return when (p.country) {
            "中国" -> when {
                p.city.isNullOrBlank() -> p.province
                p.province.isNullOrBlank() -> p.city
                else -> "${p.province} ${p.city}"
            }
            null, "" -> p.city
            else -> when {
                !p.city.isNullOrBlank() -> "${p.country} ${p.city}"
                !p.province.isNullOrBlank() -> "${p.country} ${p.province}"
                else -> p.country
            }
        }
    }
}
