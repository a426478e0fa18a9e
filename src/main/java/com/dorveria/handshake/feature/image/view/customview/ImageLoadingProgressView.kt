/*
 * Draws a circular download-progress ring with a percentage label, or a retry message after a
 * failure, and shows or hides itself from the Sketch display and download callbacks it receives.
 * Progress callbacks update the stored percent and redraw. onError switches the view into a
 * text-only mode, remeasures it and installs a click listener. That listener finds the first
 * sibling SketchImageView, reads its tag as the image URI and displays it again. The resulting
 * onStarted makes the view visible and removes the listener.
 */
package com.dorveria.handshake.feature.image.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.DisplayUtils
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.request.CancelCause
import me.panpf.sketch.request.DisplayListener
import me.panpf.sketch.request.DownloadProgressListener
import me.panpf.sketch.request.ErrorCause
import me.panpf.sketch.request.ImageFrom

class ImageLoadingProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), DisplayListener, DownloadProgressListener {

    //图片环的半径
    private val ringRadius:Float
    //画笔宽度
    private val strokeWidth:Float
    //做字size
    private val textSize:Float

    private val arcRect = RectF()
    private val textBounds = Rect()

    private var trackPaint:Paint? = null
    private var trackColor = 0

    private var progressPaint:Paint? = null
    private var progressColor = 0

    private var textPaint:Paint? = null

    //progress
    private var progress = 0

    /**
     * Side of the square used in progress mode; for example, radius 20 px and stroke 4 px give (20
     * + 4) * 2 = 48 px.
     */
    private var diameter = 0f

    private var error = false


    init {
        ringRadius = resources.getDimensionPixelOffset(R.dimen.comm_image_progress_ring_radius).toFloat()
        strokeWidth = resources.getDimensionPixelOffset(R.dimen.comm_image_progress_stroke_width).toFloat()
        textSize = resources.getDimensionPixelSize(R.dimen.comm_image_progress_text_size).toFloat()
        trackColor = ContextCompat.getColor(context, R.color.gk_color_bg_hex_ccc4c4c4)
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        trackPaint?.setStrokeWidth(strokeWidth)
        trackPaint?.style = Paint.Style.STROKE
        trackPaint?.color = trackColor

        progressColor = ContextCompat.getColor(context, R.color.gk_color_theme)
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint?.setStrokeWidth(strokeWidth)
        progressPaint?.strokeCap = Paint.Cap.ROUND
        progressPaint?.style = Paint.Style.STROKE
        progressPaint?.color = progressColor

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint?.textSize = textSize
        textPaint?.color = progressColor

        diameter = (ringRadius + strokeWidth) * 2
    }

    /**
     * Searched afresh on each access among the parent's children, returning the first
     * SketchImageView or null; the cast requires the view to be attached to a ViewGroup parent.
     */
    private val sketchImageView:SketchImageView?
        get() {
            val parent_ = parent as ViewGroup
            val childCount = parent_.childCount
            for (i in 0..childCount-1) {
                val child = parent_.getChildAt(i)
                if (child is SketchImageView) {
                    return child
                }
            }
            return null
        }


    override fun onDraw(canvas:Canvas?) {
        super.onDraw(canvas)

        val text = if (error) "啊哦，服务器开小差了，点此重试" else "$progress%"

        if (!error) {
            canvas?.drawCircle(width/2f, height/2f, ringRadius, trackPaint!!)
            val arcLeft = (width / 2f - ringRadius)
            val arcTop = (height / 2f - ringRadius)
            arcRect.set(arcLeft, arcTop, (arcLeft+ringRadius*2), (arcTop+ringRadius*2))
            // The arc starts at the top (-90 degrees) and sweeps 3.6 degrees per percent, so 25%
            // draws a 90 degree quarter ring.
            canvas?.drawArc(arcRect, -90f, progress * 3.6f, false, progressPaint!!)
        }
        textPaint?.getTextBounds(text, 0, text.length, textBounds)
        val textHeightPaddingTop = measuredHeight - textPaint!!.fontMetricsInt.bottom
        val textTop = textPaint!!.fontMetricsInt.top
        // Centres the text vertically: fontMetricsInt.top is negative, so with height 48, top -30
        // and bottom 8 the baseline is (40 - 30) / 2 + 30 = 35, leaving 5 px above and below.
        val baseline = (textHeightPaddingTop+textTop)/2 - textTop
        val startX = (measuredWidth - textBounds.width()) / 2
        canvas?.drawText(text, startX.toFloat(), baseline.toFloat(), textPaint!!)
    }

    /**
     * The measure specs are ignored: error mode is as wide as the message and 200 dp tall, and
     * otherwise the view is a diameter-sized square.
     */
    override fun onMeasure(widthMeasureSpec:Int, heightMeasureSpec:Int) {
        if (error) {
            setMeasuredDimension(textPaint?.measureText("啊哦，服务器开小差了，点此重试")?.toInt()!!, DisplayUtils.dpToPx(200f))
        } else {
            val d = diameter.toInt()
            setMeasuredDimension(d, d)
        }
    }

    override fun onStarted() {
        visibility = View.VISIBLE
        this.setOnClickListener(null)
    }

    override fun onCanceled(cause:CancelCause) {
        visibility = View.GONE
    }

    override fun onCompleted(drawable:Drawable, imageFrom:ImageFrom, imageAttrs:me.panpf.sketch.decode.ImageAttrs) {
        visibility = View.GONE
    }

    /**
     * The percent is truncated, so 1000 of 3000 bytes gives 33. A zero total is skipped so nothing
     * is divided by zero, and a value outside 0..100 is still stored but not redrawn.
     */
    override fun onUpdateDownloadProgress(totalLength:Int, completedLength:Int) {
        if (totalLength != 0) {
            val progressPercent = completedLength.toFloat() / totalLength * 100
            this.progress = progressPercent.toInt()
            if (this.progress in 0..100) {
                invalidate()
            }
        }
    }

    override fun onError(cause:ErrorCause) {
        error = true
        // Layout is requested because onMeasure switches to the wider error size once error is
        // set.
        requestLayout()
        setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(viewId:Int, view:View?) {
                val sketchImageView = sketchImageView ?: return
                val uriParam = sketchImageView.tag?.toString()
                // Elvis binds tighter than >, so a missing tag counts as length 0 and nothing is
                // retried.
                if (uriParam?.length ?: 0 > 0) {
                    error = false
                    sketchImageView.requestLayout()
                    sketchImageView.displayImage(uriParam!!)
                }
            }
        })
    }
}
