package com.dorveria.handshake.common.utils.text

import android.text.TextUtils

object StringUtils {

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !TextUtils.isEmpty(text)

    /** A value counts as valid when it has any text. */
    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = !TextUtils.isEmpty(text)
}
