/*
 * Masks the middle four of eleven digits, e.g. 13812345678 becomes 138****5678; null gives an
 * empty string.
 */
package com.dorveria.handshake.auth

object PhoneNumberMasker {
    // 隐藏手机号中间四位
    fun maskPhoneNumber(phoneNumber: String?): String {
        return phoneNumber?.let { Regex("(\\d{3})\\d{4}(\\d{4})").replace(it, "$1****$2") } ?: ""
    }
}
