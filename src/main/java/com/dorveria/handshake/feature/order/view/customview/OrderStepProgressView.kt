/*
 * Draws a horizontal row of step labels, each with a dot below it and lines joining neighbouring
 * dots, coloured by whether the step is before, at or after the current step. setProgress stores
 * the step index and labels, recomputes the x centres into textPointList and invalidates;
 * onSizeChanged recomputes the centres for a new width. onDraw and getTextStart index
 * textPointList and stepTexts together, so the centres must be computed from the labels being
 * drawn. Width comes straight from the measure spec, and height is one line of text plus the
 * bottom margin and padding.
 */
package com.dorveria.handshake.feature.order.view.customview

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils

class OrderStepProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Sizes are converted from dp to pixels once, when the view is created.
     */
    private var textSize = ScreenUtils.dpToPx(13f).toFloat()

    /**
     * Despite the name, this is only the gap between a dot's edge and the end of each connecting
     * line.
     */
    private var spaceBetweenTextAndCircle = ScreenUtils.dpToPx(3f).toFloat()

    private var circleRadius = ScreenUtils.dpToPx(3.8f).toFloat()

    /**
     * Inset from the padding to the first and last dot centres.
     */
    private var marginHorizontal = ScreenUtils.dpToPx(29f)

    /**
     * Distance from the bottom padding up to the text baseline; it is also added to the measured
     * height.
     */
    private var marginBottom = ScreenUtils.dpToPx(14f).toFloat()

    /**
     * Shared by the completed text, dot and line paints.
     */
    private var color = "#fcbeb4"

    private var stepTexts: Array<String>? = null

    private var completedPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var currentPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var incompletePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var completedDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var currentDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var incompleteDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var completedLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var incompleteLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * X centre of each step, aligned by index with stepTexts; it is null until the first
     * calculateTextPointList.
     */
    private var textPointList: FloatArray? = null

    /**
     * Zero-based; lower indices draw as completed and higher ones as incomplete.
     */
    private var currentStep = 0

    private val bounds = Rect()

    private val stepCount : Int get() = stepTexts?.size ?: 0

    init {
        // The colours and text size are copied into the paints here, so changing the fields later
        // has no effect on drawing.
        initPaint()
    }

    /**
     * Drops defStyleRes and forwards to the three-argument constructor.
     */
    @TargetApi(21)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : this(context, attrs, defStyleAttr)

    private fun initPaint() {

        completedPaint.style = Paint.Style.FILL_AND_STROKE

        completedPaint.color = Color.parseColor(color)

        completedPaint.textSize = textSize

        currentPaint.style = Paint.Style.FILL_AND_STROKE

        currentPaint.color = Color.parseColor("#f85f48")

        currentPaint.textSize = textSize

        currentPaint.typeface = Typeface.DEFAULT_BOLD

        incompletePaint.style = Paint.Style.FILL_AND_STROKE

        incompletePaint.color = Color.parseColor("#999999")

        incompletePaint.textSize = textSize

        completedDotPaint.style = Paint.Style.FILL

        completedDotPaint.color = Color.parseColor(color)

        currentDotPaint.style = Paint.Style.FILL

        currentDotPaint.color = Color.parseColor("#f85f48")

        incompleteDotPaint.style = Paint.Style.FILL

        incompleteDotPaint.color = Color.parseColor("#c4c4c4")

        completedLinePaint.style = Paint.Style.FILL

        completedLinePaint.color = Color.parseColor(color)

        completedLinePaint.strokeWidth = ScreenUtils.dpToPx(1f).toFloat()

        incompleteLinePaint.style = Paint.Style.FILL

        incompleteLinePaint.color = Color.parseColor("#ececec")

        incompleteLinePaint.strokeWidth = ScreenUtils.dpToPx(1f).toFloat()
    }

    /**
     * With currentStep 2, indices 0 and 1 get the completed paint, 2 gets the current paint and 3
     * onward get the incomplete paint.
     */
    private fun getTextPaint(index: Int): Paint {
        return when {
            index < currentStep -> completedPaint
            index == currentStep -> currentPaint
            else -> incompletePaint
        }
    }

    private fun getDotPaint(index: Int): Paint {
        return when {
            index < currentStep -> completedDotPaint
            index == currentStep -> currentDotPaint
            else -> incompleteDotPaint
        }
    }

    private fun getLinePaint(index: Int): Paint {
        return when {
            index <= currentStep -> completedLinePaint
            else -> incompleteLinePaint
        }
    }

    /**
     * Example: width 400 px, marginHorizontal 80 px and no padding give elementWidth 240; with 4
     * steps the interval is 80, so the centres are 80, 160, 240 and 320.
     */
    private fun calculateTextPointList() {

        val elementWidth = width - 2 * marginHorizontal - paddingStart - paddingEnd

        // This is integer division, so any remainder is dropped and the last centre can fall a few
        // pixels short of the right inset.
        val interval = elementWidth / (stepCount - 1)

        textPointList = FloatArray(stepCount)

        for (i in 0 until stepCount) {
            textPointList?.set(i, marginHorizontal.toFloat() + paddingStart + i * interval)
        }
    }

    /**
     * step is not clamped: a value past the last index marks every step completed, and a negative
     * value marks every step incomplete.
     */
    fun setProgress(step: Int, stepArrays: Array<String>) {
        currentStep = step
        stepTexts = stepArrays
        // Before layout the width is still 0, and onSizeChanged recomputes the centres once the
        // real size is known.
        calculateTextPointList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The dot's bottom edge sits on the bottom padding line.
        val circleHeight = height - circleRadius - paddingBottom
        val textHeight = height - marginBottom - paddingBottom

        for (i in 0 until stepCount) {
            canvas?.drawCircle(textPointList!![i], circleHeight, circleRadius, getDotPaint(i))
            val paint = getTextPaint(i)
            canvas?.drawText(stepTexts!![i], getTextStart(i, paint), textHeight, paint)
            if (i != 0 && canvas != null) {
                // Each line is pulled back from both dot centres by the radius plus the gap, so it
                // never touches either dot.
                val lineStart = textPointList!![i - 1] + circleRadius + spaceBetweenTextAndCircle
                val lineEnd = textPointList!![i] - circleRadius - spaceBetweenTextAndCircle
                canvas.drawLine(lineStart, circleHeight, lineEnd, circleHeight, getLinePaint(i))
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The spec size is used whatever its mode; the height ignores its spec entirely.
        val width = measureSize(widthMeasureSpec)

        val height = measureHeight()

        setMeasuredDimension(width, height)
    }

    private fun measureSize(measureSpec: Int): Int {
        //确定自己宽度
        return View.MeasureSpec.getSize(measureSpec)
    }

    // 确定自己高度
    private fun measureHeight(): Int {
        // A single CJK glyph gives a text height that does not depend on the actual labels; every
        // text paint shares the same size.
        completedPaint.getTextBounds("中", 0, 1, bounds)

        return bounds.height() + marginBottom.toInt() + paddingTop + paddingBottom
    }

    /**
     * The label is centred on its point; the paint is passed in because the bold current label
     * measures wider.
     */
    private fun getTextStart(index: Int, paint: Paint): Float {

        return textPointList!![index] - paint.measureText(stepTexts!![index]) / 2
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        calculateTextPointList()
    }
}
