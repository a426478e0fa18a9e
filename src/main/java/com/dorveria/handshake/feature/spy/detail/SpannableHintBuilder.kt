/*
 * Builds the game-rules hint as one styled text: four string resources separated by blank lines,
 * with an inline icon before each of the last two paragraphs. Returns null when the icon drawable
 * cannot be loaded.
 */
package com.dorveria.handshake.feature.spy.detail

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.span.CenteredImageSpan

object SpannableHintBuilder {
    fun buildHintText(context: Context): SpannableStringBuilder? {
        return buildHintSpannable(context)
    }

    private fun buildHintSpannable(context: Context): SpannableStringBuilder? {

        val iconSize = context.resources.getDimensionPixelOffset(R.dimen.item_spy_icon_size)

        val icon = ContextCompat.getDrawable(context, R.drawable.ic_spy) ?: return null
        val left = 0
        val top = 0

        // A drawable's bounds start out empty, so they are set here to a square whose side is the
        // dimension's pixel size.
        icon.setBounds(left, top, left + iconSize, top + iconSize)

        val span = SpannableStringBuilder()

        span.append(context.getString(R.string.spy_game_rules_condition))
        // Two appendLine calls end the paragraph and leave one blank line before the next.
        span.appendLine()
        span.appendLine()
        span.append(context.getString(R.string.spy_game_rules_process))
        span.appendLine()
        span.appendLine()
        // The single space is the character the image span covers, and the next space separates
        // the icon from the text. Both spans share this one icon instance.
        span.append(" ", CenteredImageSpan(icon, 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.append(" ")
        span.append(context.getString(R.string.spy_game_rules_example))
        span.appendLine()
        span.appendLine()
        span.append(" ", CenteredImageSpan(icon, 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.append(" ")
        span.append(context.getString(R.string.spy_game_rules_end))

        return span
    }

}
