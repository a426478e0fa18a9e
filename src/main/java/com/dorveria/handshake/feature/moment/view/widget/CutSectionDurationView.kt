/*
 * Shows a fixed label, then a space, then a formatted duration drawn in the highlight color; when
 * there is no duration, the label is shown alone.
 */
package com.dorveria.handshake.feature.moment.view.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R

class CutSectionDurationView : AppCompatTextView {

    private val highlightColor: Int = ContextCompat.getColor(context, R.color.color_F5A93C)
    private val durationLabel = "剪辑时长"
    private val separator = " "

    constructor(context: Context) : super(context) {
        // Only a code constructor exists, and it gives the view a fixed id.
        setId(R.id.tv_cut_duration)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(ContextCompat.getColor(context, R.color.color_999999))
    }

    private fun buildDurationText(duration: String?): SpannableString? {
        // A null or empty string returns null, and setDurationMills then falls back to the bare
        // label.
        if (duration.isNullOrEmpty()) return null

        val full = durationLabel + separator + duration
        val spannable = SpannableString(full)
        // The label is 4 characters and the separator is 1, so the span starts at 5; a duration of
        // "01:30" is colored over characters 5 to 10.
        val start = durationLabel.length + separator.length
        spannable.setSpan(
                ForegroundColorSpan(highlightColor),
                start,
                start + duration.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    fun setDurationMills(duration: Long?) {
        // A null input, or a formatted string that is null or empty, leaves only the label as the
        // text.
        text = duration?.let { DurationFormatter.formatSeconds(it) }
                ?.let { buildDurationText(it) } ?: durationLabel
    }
}
