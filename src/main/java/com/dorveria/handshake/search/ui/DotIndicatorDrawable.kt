/*
 * Draws a three-bar indicator in warm grey, sized from dimension resources. dotSize is each bar's
 * width and corner diameter, dotSpacing is the gap between bars, and dotHeight is the height of
 * the tallest bar. setAlpha and setColorFilter change the one shared paint, so they affect all
 * bars. The intrinsic width and height report the whole row, so a container can size the drawable
 * without setting bounds.
 */
package com.dorveria.handshake.search.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R

class DotIndicatorDrawable(context: Context) : Drawable() {
  private val dotSize = context.resources.getDimensionPixelOffset(R.dimen.dot_indicator_size)
  private val dotSpacing = context.resources.getDimensionPixelOffset(
      R.dimen.dot_indicator_row_space)
  private val dotHeight = context.resources.getDimensionPixelOffset(R.dimen.dot_height)
  private val radius = dotSize.toFloat() / 2
  private val dotCount = 3
  private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    this.color = ContextCompat.getColor(context, R.color.warm_grey)
  }

  // Three rounded bars side by side, bottom-aligned, of different heights
  override fun draw(canvas: Canvas) {
    // Bars are drawn from the canvas origin, not from getBounds(), and restoreToCount undoes the
    // translations made below.
    val saveCount = canvas.save()
    // The first bar's top sits at 39% of dotHeight, so it is 61% as tall; with dotHeight 20, it
    // spans y 7.8 to 20.
    var bar = RectF(0f, dotHeight * 0.39f, dotSize.toFloat(), dotHeight.toFloat())
    canvas.drawRoundRect(bar, radius, radius, paint)
    // Moving the origin by one bar width plus dotSpacing lets each bar be drawn at x = 0.
    canvas.translate(bar.right + dotSpacing, 0f)
    bar = RectF(0f, 0f, dotSize.toFloat(), dotHeight.toFloat())
    canvas.drawRoundRect(bar, radius, radius, paint)
    canvas.translate(bar.right + dotSpacing, 0f)
    // The third bar's top sits at 48% of dotHeight, so it is about 52% as tall.
    bar = RectF(0f, dotHeight * 0.48000002f, dotSize.toFloat(), dotHeight.toFloat())
    canvas.drawRoundRect(bar, radius, radius, paint)
    canvas.restoreToCount(saveCount)
  }

  override fun getOpacity(): Int {
    // Rounded corners and gaps leave transparent pixels, so the drawable reports itself as
    // translucent.
    return PixelFormat.TRANSLUCENT
  }

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
  }

  override fun getIntrinsicWidth(): Int {
    // With dotSize 4 and dotSpacing 2, this gives 4 * 3 + 2 * 2 = 16; dotCount is used only here,
    // since draw places its three bars itself.
    return dotSize * dotCount + dotSpacing * (dotCount - 1)
  }

  override fun getIntrinsicHeight(): Int {
    return dotHeight
  }
}
