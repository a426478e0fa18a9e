/*
 * Treats a chat message as a bar-counter message when its em_apns_ext JSON attribute holds a
 * cafe_id. A null or empty id means it is not one.
 */
@file:JvmName("BarMessageHelper")

package com.dorveria.handshake.feature.maskedball.view.helper

import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.network.util.JsonHelper

// 吧台消息过滤

/**
 * 查询cafeId
 */
fun getCafeId(emMessage: EMMessage): String? {
    return findCafeId(emMessage)
}

/**
 * 判断是否是吧台消息
 */
fun EMMessage.isBarMessage(): Boolean {
    return !findCafeId(this).isNullOrEmpty()
}

private fun findCafeId(emMessage: EMMessage): String? {
    // A HyphenateException while reading the attribute counts as no cafe id, so isBarMessage
    // returns false.
    return try {
        emMessage.getJSONObjectAttribute("em_apns_ext")?.let { obj ->
            JsonHelper.getString(obj, "cafe_id")
        }
    } catch (e: HyphenateException) {
        null
    }
}
