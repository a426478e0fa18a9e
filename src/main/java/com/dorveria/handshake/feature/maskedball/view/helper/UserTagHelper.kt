/*
 * Derives display tags for a user summary: a gender color and icon resource, and a region label
 * cut to five characters plus an ellipsis. UserTagHelper wraps these extensions for callers.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserSummary2

val UserSummary2.genderColor: Int?
    get() {
        return when (gender) {
            0 -> R.color.blueishGrey
            1 -> R.color.babyPink
            else -> null
        }
    }

/**
 * Falls back to blueishGrey for a null user or an unrecognized gender.
 */
fun UserSummary2?.getGenderColorOrDefault() =
        this?.genderColor ?: R.color.blueishGrey


val UserSummary2.genderIcon: Int?
    get() {
        return when (gender) {
            0 -> R.drawable.icon_male
            1 -> R.drawable.icon_female
            else -> null
        }
    }

val UserSummary2.regionLimitedV2: String?
    get() {
        return resolveRegion(this)
                ?.let { region ->
                    when (region.length > 5) {
                        true -> "${region.substring(0, 5)}..."
                        else -> region
                    }
                }
    }

/**
 * A null or empty country uses city. The value 中国 prefers province over city, and any other
 * country is shown as itself.
 */
private fun resolveRegion(userInfo: UserSummary2) = when (userInfo.country) {
    null, "" -> userInfo.city
    "中国" -> userInfo.getChineseRegion()
    else -> userInfo.getRawRegion()
}


private fun UserSummary2.getRawRegion() = country

private fun UserSummary2.getChineseRegion() = if (!province.isNullOrEmpty()) {
    this.province
} else {
    city
}

object UserTagHelper {
    fun getGenderIcon(userInfo: UserSummary2): Int? = userInfo.genderIcon

    fun getGenderColorOrDefault(userInfo: UserSummary2?): Int = userInfo.getGenderColorOrDefault()

    fun getRegionLimitedText(userInfo: UserSummary2): String? = userInfo.regionLimitedV2
}
