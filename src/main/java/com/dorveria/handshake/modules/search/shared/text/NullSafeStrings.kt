package com.dorveria.handshake.modules.search.shared.text

/**
 * Turns a missing text into "", so a view shows nothing instead of "null".
 */
object NullSafeStrings {

    @JvmStatic
    fun nullToEmpty(text: String?): String = text ?: ""

    @JvmStatic
    fun ensure(text: String?): String = nullToEmpty(text)
}
