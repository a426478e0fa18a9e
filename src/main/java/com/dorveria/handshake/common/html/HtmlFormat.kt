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
    return "<font color=\"" + hex + "\">"
}

fun Context.getHtmlBoldFontPrefix(colorRes: Int): String {
    val hex = resolveColorHex(this, colorRes)
    return "<font color=\"" + hex + ""
}

fun wrapHtmlFont(context: Context, str: String, colorRes: Int): String {
    return context.getHtmlFontPrefix(colorRes) + str + "</font>"
}

fun TextView.setStringRes(
    stringRes: Int,
    args: Array<Any?>,
    imageGetter: Html.ImageGetter? = null,
) {
    text = formatHtml(context, stringRes, args, imageGetter)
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
    args: Array<Any?>,
    imageGetter: Html.ImageGetter? = null,
): Spanned {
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
