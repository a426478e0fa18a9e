/*
 * Extension functions on SpecialGuest pick a badge drawable from the gender field and build one
 * location line from country, province and city, dropping any blank parts.
 */
package com.dorveria.handshake.feature.visitor.view.viewholder

import androidx.annotation.DrawableRes
import com.dorveria.handshake.R
import com.dorveria.handshake.model3.SpecialGuest

@DrawableRes
internal fun SpecialGuest.getBadgeIcon(): Int? {
    // Only 0 and 1 map to a drawable; any other value yields null, so callers must handle having
    // no icon.
    return when (gender) {
        0 -> R.drawable.special_guest_female
        1 -> R.drawable.special_guest_male
        else -> null
    }
}

internal fun SpecialGuest.getLocationText(): String? {
    return formatLocation()
}

private fun SpecialGuest.buildProvinceText(): String? {
    // A blank city falls back to the province alone, and a blank province falls back to the city
    // alone. Only when both are present are they joined with a space, so "P" and "C" give "P C".
    return if (city.isNullOrBlank()) {
        province
    } else {
        if (province.isNullOrBlank()) {
            city
        } else {
            "$province $city"
        }
    }
}

private fun SpecialGuest.buildCountryText(): String? {
    // City takes precedence over province after the country name, so a guest with both set shows
    // "country city" and the province is dropped.
    return if (city.isNullOrBlank()) {
        if (province.isNullOrBlank()) {
            getCountryName()
        } else {
            "${getCountryName()} $province"
        }
    } else {
        "${getCountryName()} $city"
    }
}

// Without a country only the city is shown; China shows province and city,
// other countries lead with the country name
private fun SpecialGuest.formatLocation(): String? {
    return when (country) {
        null, "" -> city
        "中国" -> buildProvinceText()
        else -> buildCountryText()
    }
}

private fun SpecialGuest.getCountryName(): String =
    country ?: ""
