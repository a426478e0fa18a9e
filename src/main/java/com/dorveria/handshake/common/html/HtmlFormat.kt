/*
 * Builds HTML font-tag snippets whose colors come from color resources, and formats string
 * resources into Spanned text. toColorArg and the HtmlFormat aliases hand out opaque
 * DeferredColorArg values. formatHtml replaces each of these with its hex string once it has a
 * context, runs String.format on the resource text, and parses the result as legacy HTML, passing
 * an image getter only when one is given. The HtmlFormat object forwards to the top-level
 * functions with the receiver as first argument.
 */
package com.dorveria.handshake.common.html

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

fun toColorArg(colorRes: Int): Any = DeferredColorArg(colorRes)

fun Context.getHtmlFontPrefix(colorRes: Int): String {
    val hex = resolveColorHex(this, colorRes)
    // Produces e.g. <font color="#ff0000"> with no closing tag, so the caller must append </font>,
    // as wrapHtmlFont does.
    return "<font color=\"" + hex + "\">"
}

fun Context.getHtmlBoldFontPrefix(colorRes: Int): String {
    val hex = resolveColorHex(this, colorRes)
    // Opens both font and b, so text using this prefix must be closed with </b></font>.
    return "<font color=\"" + hex + "\"><b>"
}

fun wrapHtmlFont(context: Context, str: String, colorRes: Int): String {
    return context.getHtmlFontPrefix(colorRes) + str + "</font>"
}

fun TextView.setStringRes(
    stringRes: Int,
    args: Array<out Any?>,
    imageGetter: Html.ImageGetter? = null,
) {
    text = formatHtml(context, stringRes, args, imageGetter)
}

/**
 * The vararg args arrive as an array and go to the array overload with no image getter.
 */
fun TextView.setStringRes(stringRes: Int, vararg args: Any?) {
    setStringRes(stringRes, args, null)
}

private fun resolveColorHex(context: Context, colorRes: Int): String {
    return toHexColor(ContextCompat.getColor(context, colorRes))
}

private fun toHexColor(colorValue: Int): String {
    return java.lang.Integer.toHexString(colorValue).let { rawHex ->
        "#${rawHex.substring(2, rawHex.length)}"
    }
}

fun Context.getHtmlString(value: String, colorRes: Int): String {
    return wrapHtmlFont(this, value, colorRes)
}

fun formatHtml(
    context: Context,
    html: Int,
    args: Array<out Any?>,
    imageGetter: Html.ImageGetter? = null,
): Spanned {
    // Arguments that are not DeferredColorArg pass through unchanged, so each format specifier
    // sees either the caller's value or a resolved hex string.
    val resolvedArgs = args.map { arg ->
        if (arg is DeferredColorArg) arg.resolve(context) else arg
    }.toTypedArray()
    return if (imageGetter != null) {
        HtmlCompat.fromHtml(String.format(context.getString(html), *resolvedArgs), HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)
    } else {
        HtmlCompat.fromHtml(String.format(context.getString(html), *resolvedArgs), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}

// Format argument whose color resource is turned into a hex string once a context is available.
private class DeferredColorArg(private val resId: Int) {
    fun resolve(context: Context): String {
        return resolveColorHex(context, resId)
    }
}

// Callers that address these functions through the class name, the receiver passed first.
object HtmlFormat {
    fun toColorArg(colorRes: Int): Any = DeferredColorArg(colorRes)

    /**
     * These return the same deferred value as toColorArg, which only becomes a color string when
     * passed to formatHtml.
     */
    fun getColorString(colorRes: Int): Any = DeferredColorArg(colorRes)

    fun getColor(colorRes: Int): Any = DeferredColorArg(colorRes)

    fun getHtmlString(colorRes: Int): Any = DeferredColorArg(colorRes)

    fun getHtmlString(context: Context, value: String, colorRes: Int): String = context.getHtmlString(value, colorRes)

    fun getHtmlFontPrefix(context: Context, colorRes: Int): String = context.getHtmlFontPrefix(colorRes)

    fun getHtmlBoldFontPrefix(context: Context, colorRes: Int): String = context.getHtmlBoldFontPrefix(colorRes)

    fun wrapHtmlFont(context: Context, str: String, colorRes: Int): String =
        com.dorveria.handshake.common.html.wrapHtmlFont(context, str, colorRes)

    fun formatHtml(context: Context, html: Int, args: Array<out Any?>, imageGetter: Html.ImageGetter? = null): Spanned =
        com.dorveria.handshake.common.html.formatHtml(context, html, args, imageGetter)

    fun formatHtml(context: Context, html: Int, vararg args: Any?): Spanned =
        com.dorveria.handshake.common.html.formatHtml(context, html, args, null)

    fun setStringRes(textView: TextView, stringRes: Int, args: Array<out Any?>, imageGetter: Html.ImageGetter? = null) =
        textView.setStringRes(stringRes, args, imageGetter)

    fun setStringRes(textView: TextView, stringRes: Int, vararg args: Any?) = textView.setStringRes(stringRes, args, null)
}
