/*
 * Turns HTML into styled Spanned text; legacy mode puts blank lines between blocks.
 */
package com.dorveria.handshake.common.util.text

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlTextUtils {

    @JvmStatic
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
