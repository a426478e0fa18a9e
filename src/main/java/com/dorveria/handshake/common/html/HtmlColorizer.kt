/*
 * Turns possibly null HTML text into a Spanned using legacy HTML parsing. Before parsing, it can
 * rewrite numeric color attributes into hex colors looked up from a context. The one-argument
 * overload never rewrites, and the other rewrites only when buildTagged is true and a context is
 * given.
 */
package com.dorveria.handshake.common.html

import android.content.Context
import android.content.res.Resources
import android.text.Spanned
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

object HtmlColorizer {
    fun toSpanned(s: String?): Spanned? = toSpanned(s, buildTagged = false, context = null)

    fun toSpanned(s: String?, buildTagged: Boolean = false, context: Context? = null): Spanned? {
        return if (s == null) {
            null
        } else {
            HtmlCompat.fromHtml(resolveColorTags(s, buildTagged, context), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    // Replaces color="<resource id>" attributes with the resolved hex color.
    private fun resolveColorTags(s: String, buildTagged: Boolean, context: Context?): String {
        if (!buildTagged || context == null) {
            return s
        }
        val colorRegex = Regex("""color="(\d+)"""")
        return colorRegex.replace(s) { matchResult ->
            val original = matchResult.groupValues.first()
            // A number too large for Int fails toIntOrNull, so that match is left exactly as
            // written.
            val colorInt = matchResult.groupValues.getOrNull(1)?.toIntOrNull() ?: return@replace original
            try {
                val value = ContextCompat.getColor(context, colorInt)
                // Dropping the first two of the eight hex digits of an opaque ARGB color leaves
                // RRGGBB, e.g. 0xFFFF0000 gives "ffff0000" and then "ff0000".
                val hexColor = Integer.toHexString(value).substring(2)
                """color="#${hexColor}${'"'}"""
            } catch (e: Resources.NotFoundException) {
                original
            }
        }
    }
}
