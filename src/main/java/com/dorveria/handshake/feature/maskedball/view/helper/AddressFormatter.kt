/*
 * Builds a one-line location label from a chat detail's country, province and city. It picks a
 * domestic layout, a city-only result or a foreign layout from the country value, and blank parts
 * are left out rather than producing stray spaces.
 */
@file:JvmName("AddressFormatter")

package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.model5.ChatDetailContent

object AddressFormatter {
/**
 * 格式化地址
 * 
 * @param chatDetailContent 聊天内容
 * @return 格式化后的地址字符串
 */
fun formatAddress(chatDetailContent: ChatDetailContent?): String? {
    // A null content gives a null label.
    return chatDetailContent?.let {
        // A country of "中国" gives "province city", a null or empty country gives the city alone,
        // and any other country puts the country first.
        when (it.country) {
            "中国" -> formatDomesticAddress(it)
            null, "" -> it.city
            else -> formatForeignAddress(it)
        }
    }
}

/**
 * 获取国家名称
 */
private fun ChatDetailContent.getCountryName(): String? {
    return country ?: ""
}

/**
 * 格式化国内地址
 */
private fun formatDomesticAddress(content: ChatDetailContent): String? {
    // A blank city falls back to the province, which may itself be null or blank. Example:
    // province "A" and city "B" give "A B".
    return when {
        content.city.isNullOrBlank() -> content.province
        content.province.isNullOrBlank() -> content.city
        else -> "${content.province} ${content.city}"
    }
}

/**
 * 格式化国外地址
 */
private fun formatForeignAddress(content: ChatDetailContent): String? {
    // Example: country "X", blank city and province "P" give "X P". If both city and province are
    // blank, the result is just "X".
    return when {
        content.city.isNullOrBlank() -> {
            if (content.province.isNullOrBlank()) {
                content.getCountryName()
            } else {
                "${content.getCountryName()} ${content.province}"
            }
        }
        else -> "${content.getCountryName()} ${content.city}"
    }
}
}
