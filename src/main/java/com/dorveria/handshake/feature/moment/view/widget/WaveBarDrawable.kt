/*
 * A seek-bar background that draws a rounded pill and, over it, a row of thin vertical bars of
 * varying height like an audio waveform. draw first insets the bounds vertically and fills that
 * area with the background paint. It then insets further for the bar area, moves the origin there
 * and draws bars at a stride of two bar widths. Bar heights follow a fixed pattern of seven
 * fractions that repeats along the row.
 */
package com.dorveria.handshake.feature.moment.view.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.dorveria.handshake.common.html.DisplayUtils

internal class WaveBarDrawable : Drawable() {
    private val backgroundPaint = Paint()
    private val activePaint = Paint()
    private val insetVertical = DisplayUtils.dpToPx(3f)
    private val barTopOffset = DisplayUtils.dpToPx(7f)
    private val barBottomInset = DisplayUtils.dpToPx(2f)
    private val horizontalInset = DisplayUtils.dpToPx(5f)
    private val cornerRadius = DisplayUtils.dpToPx(4f)
    private val barWidth = DisplayUtils.dpToPx(1f)

    init {
        backgroundPaint.isAntiAlias = true
        backgroundPaint.color = Color.parseColor("#ffc369")
        activePaint.isAntiAlias = true
        activePaint.color = Color.parseColor("#eda21e")
    }

    override fun draw(canvas: Canvas) {
        // copyBounds returns a copy, so insetting clip never changes the drawable's own bounds.
        val clip = copyBounds()
        clip.top += insetVertical
        clip.bottom -= insetVertical
        val saveCount = canvas.save()
        canvas.clipRect(clip)

        drawRoundedBackground(canvas, clip)
        // The bars sit inside the pill: lower from the top, slightly up from the bottom and inset
        // on both sides.
        clip.top += barTopOffset
        clip.bottom -= barBottomInset
        clip.left += horizontalInset
        clip.right -= horizontalInset
        canvas.clipRect(clip)
        // Move the origin to the top-left corner of the bar area
        canvas.translate(clip.left.toFloat(), clip.top.toFloat())
        drawBars(canvas, clip)
        // Restoring to the first save undoes both clips and the translation.
        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        activePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        activePaint.colorFilter = colorFilter
    }

    /**
     * Reported as translucent because the rounded corners and the gaps between bars stay
     * transparent.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private fun drawRoundedBackground(canvas: Canvas, clip: Rect) {
        val backgroundRect = RectF(clip)
        canvas.drawRoundRect(backgroundRect, cornerRadius.toFloat(), cornerRadius.toFloat(), backgroundPaint)
    }

    private fun drawBars(canvas: Canvas, clip: Rect) {
        val width = clip.width()
        // With a 100 px width and a 2 px bar, barCount is (100 + 2) / 4 = 25; the inclusive loop
        // draws 26 bars, and any part past the clip is not shown.
        val barCount = (width + barWidth) / (barWidth * 2)
        val raw = clip.height()
        for (i in 0..barCount) {
            val bar = barRect(raw, i)
            val save = canvas.saveCount
            canvas.drawRect(bar, activePaint)
            canvas.restoreToCount(save)
            // Stepping by two bar widths leaves a gap as wide as each bar.
            canvas.translate((barWidth * 2).toFloat(), 0f)
        }
    }

    private fun barRect(raw: Int, index: Int): Rect {
        return Rect().apply {
            left = 0
            right = barWidth
            // The bar is centered vertically: with raw 20 and index 5, the margin is ((1 - 0.41) *
            // 20 / 2).toInt() = 5, so the bar runs from 5 to 15.
            val margin = ((1f - heightFraction(index)) * raw / 2).toInt()
            top = margin
            bottom = raw - margin
        }
    }

    private fun heightFraction(index: Int): Float {
        // Index 7 repeats index 0, so the pattern comes back every seven bars.
        return when (index % 7) {
            0 -> 1.00f
            1 -> 0.66f
            2 -> 0.52f
            3 -> 0.84f
            4 -> 0.74f
            5 -> 0.41f
            else -> 0.33f
        }
    }

}
