/*
 * Extension helpers turn a MatchCandidate's gender code into color and icon resources, and its
 * location fields into a region label cut to five characters. Gender codes other than 0 and 1 give
 * null.
 */
package com.dorveria.handshake.board.display

import androidx.annotation.ColorRes
import com.dorveria.handshake.R
import com.dorveria.handshake.model3.MatchCandidate

fun MatchCandidate.genderColor() = when (gender) {
    0 -> R.color.nametype_color_male
    1 -> R.color.nametype_color_female
    else -> null
}

@ColorRes
fun MatchCandidate?.genderColorOrDefault() = this?.genderColor() ?: R.color.nametype_color_male

fun MatchCandidate.genderIcon() = when (gender) {
    0 -> R.drawable.img_gender_male_small
    1 -> R.drawable.img_gender_female_small
    else -> null
}

private fun MatchCandidate.provinceOrCity(): String? {
    return if (province.isNullOrEmpty()) city else province
}

private fun MatchCandidate.country(): String? {
    return country
}

/* 仅显示 5 个文字哦
 */
fun MatchCandidate.regionLimited(): String? {
    // A seven-character region becomes its first five characters plus "...", eight characters in
    // all.
    return regionName()?.let { text ->
        if (text.length > 5) "${text.substring(0, 5)}..." else text
    }
}

private fun MatchCandidate.regionName(): String? {
    // A null or empty country falls back to city.
    return when (country) {
        "中国" -> provinceOrCity();
        "", null -> city;
        else -> country()
    }
}
