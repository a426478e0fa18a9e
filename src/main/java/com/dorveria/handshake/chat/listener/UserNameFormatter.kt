/*
 * Builds a short location label for a user from country, province and city, across several user
 * models. Four overloads first convert their input to RegionInfo through GsonUtils.fromJson and
 * then use formatByRegion; the other three apply the same country rule directly to their own type.
 * Each type has its own formatDefaultName, formatChineseName and emptyIfNull, and "--" or a blank
 * value counts as missing.
 */
@file:JvmName("UserNameFormatter")

package com.dorveria.handshake.chat.listener

import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserProfile2
import com.dorveria.handshake.model4.UserProfile3
import com.dorveria.handshake.model4.UserSummary2
import com.dorveria.handshake.common.util2.GsonUtils
import com.dorveria.handshake.model3.CupidApplication
import com.dorveria.handshake.model3.UserInfo
import com.dorveria.handshake.model3.UserSummary
import com.dorveria.handshake.model5.ChatDetailContent as RegionInfo

object UserNameFormatter {
/**
 * Returns null for a null item or when the conversion yields null; otherwise it returns the label
 * from formatByRegion.
 */
fun getDisplayName(item: UserInfo?): String? {
    return item
        ?.let { GsonUtils.fromJson(it, RegionInfo::class.java) }
        ?.let { formatByRegion(it) }
}
fun getDisplayName(item: UserProfile2?): String? {
    return item
        ?.let { GsonUtils.fromJson(it, RegionInfo::class.java) }
        ?.let { formatByRegion(it) }
}
fun getDisplayName(item: UserProfile3?): String? {
    return item
        ?.let { GsonUtils.fromJson(it, RegionInfo::class.java) }
        ?.let { formatByRegion(it) }
}
fun getDisplayName(item: UserSummary2?): String? {
    return item
        ?.let { GsonUtils.fromJson(it, RegionInfo::class.java) }
        ?.let { formatByRegion(it) }
}
/**
 * From CupidApplication
 */
fun getDisplayName(item: CupidApplication?): String? {
    // Country "中国" yields province and city, a null or empty country yields the raw city, which
    // may be null, and any other country yields the country plus city or province.
    return item?.run {
        when (country) {
            "中国" -> formatChineseName(this)
            "", null -> city
            else -> formatDefaultName(this)
        }
    }
}

/**
 * From UserDetail
 */
fun getDisplayName(item: UserDetail?): String? {
    return item?.run {
        when (country) {
            "中国" -> formatChineseName(this)
            "", null -> city
            else -> formatDefaultName(this)
        }
    }
}

/**
 * From UserSummary
 */
fun getDisplayName(item: UserSummary?): String? {
    return item?.run {
        when (country) {
            "中国" -> formatChineseName(this)
            "", null -> city
            else -> formatDefaultName(this)
        }
    }
}



/**
 * Shared by the four converting overloads; it uses the same branch rule as the direct overloads.
 */
private fun formatByRegion(item: RegionInfo?): String? {
    return item?.run {
        when (country) {
            "中国" -> formatChineseName(this)
            "", null -> city
            else -> formatDefaultName(this)
        }
    }
}

/**
 * From RegionInfo
 */
private fun formatDefaultName(item: RegionInfo): String {
    // Prefers city over province: for country Japan, city "--" and province Osaka the result is
    // "Japan Osaka", and with neither present it is the country alone.
    return if (item.city.isNullOrBlank().not() && item.city != "--") emptyIfNull(item) + " ${item.city}"
    else if (item.province.isNullOrBlank().not() && item.province != "--") emptyIfNull(item) + " ${item.province}"
    else emptyIfNull(item)
}

/**
 * With city Hangzhou and province Zhejiang it returns "Zhejiang Hangzhou"; a valid city without a
 * valid province gives "", and a missing city gives the province as is, which may be null here.
 */
private fun formatChineseName(item: RegionInfo): String? {
    return when {
        item.city.isNullOrBlank().not() && item.city != "--" -> {
            when {
                item.province.isNullOrBlank().not() && item.province != "--" -> item.province + " ${item.city}"
                else -> ""
            }
        }
        else -> item.province
    }
}

/**
 * Gives "" in place of a null country so the prefix never prints "null".
 */
private fun emptyIfNull(item: RegionInfo) = item.country ?: ""

/**
 * From CupidApplication
 */
private fun formatDefaultName(item: CupidApplication): String {
    // Example: country Japan and city Tokyo give "Japan Tokyo".
    return if (item.city.isNullOrBlank().not() && item.city != "--") emptyIfNull(item) + " ${item.city}"
    else if (item.province.isNullOrBlank().not() && item.province != "--") emptyIfNull(item) + " ${item.province}"
    else emptyIfNull(item)
}

/**
 * Unlike the RegionInfo version, a missing city and a null province give "" rather than null.
 */
private fun formatChineseName(item: CupidApplication): String {
    return when {
        item.city.isNullOrBlank().not() && item.city != "--" -> {
            when {
                item.province.isNullOrBlank().not() && item.province != "--" -> item.province + " ${item.city}"
                else -> ""
            }
        }
        else -> item.province ?: ""
    }
}

private fun emptyIfNull(item: CupidApplication) = item.country ?: ""

/**
 * From UserDetail
 */
private fun formatDefaultName(item: UserDetail): String {
    // Same city-then-province rule as the RegionInfo version, read from UserDetail fields.
    return if (item.city.isNullOrBlank().not() && item.city != "--") emptyIfNull(item) + " ${item.city}"
    else if (item.province.isNullOrBlank().not() && item.province != "--") emptyIfNull(item) + " ${item.province}"
    else emptyIfNull(item)
}

private fun formatChineseName(item: UserDetail): String {
    return when {
        item.city.isNullOrBlank().not() && item.city != "--" -> {
            when {
                item.province.isNullOrBlank().not() && item.province != "--" -> item.province + " ${item.city}"
                else -> ""
            }
        }
        else -> item.province ?: ""
    }
}

private fun emptyIfNull(item: UserDetail) = item.country ?: ""

/**
 * From UserSummary
 */
private fun formatDefaultName(item: UserSummary): String {
    // Same rule for UserSummary; a changed rule must be applied to each type's copy.
    return if (item.city.isNullOrBlank().not() && item.city != "--") emptyIfNull(item) + " ${item.city}"
    else if (item.province.isNullOrBlank().not() && item.province != "--") emptyIfNull(item) + " ${item.province}"
    else emptyIfNull(item)
}

private fun formatChineseName(item: UserSummary): String {
    return when {
        item.city.isNullOrBlank().not() && item.city != "--" -> {
            when {
                item.province.isNullOrBlank().not() && item.province != "--" -> item.province + " ${item.city}"
                else -> ""
            }
        }
        else -> item.province ?: ""
    }
}

private fun emptyIfNull(item: UserSummary) = item.country ?: ""
}
