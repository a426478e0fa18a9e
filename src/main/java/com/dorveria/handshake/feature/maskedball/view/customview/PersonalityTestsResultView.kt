/*
 * Draws a three-score triangular radar chart: onLayout fits a triangle to the view with its apex
 * at top centre, its base along the bottom edge and its centre at the centroid. onDraw then
 * strokes four nested copies of that triangle and short spokes, and finally fills a triangle whose
 * corners sit at the scaled scores. Every drawn point is a vertex pulled toward the centre by a
 * factor t through interpolateX/Y, so t=1 is the outer vertex and t=0 the centre. setScores stores
 * the values and requests a redraw. All coordinates stay 0 until layout has run, and the single
 * Path is reset before each shape is built.
 */
package com.dorveria.handshake.feature.maskedball.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class PersonalityTestsResultView: View {

    private var scoreA = 0f
    private var scoreB = 0f
    private var scoreC = 0f

    /**
     * Maps a score to a fraction of the vertex-to-centre distance: 0 gives 0.33 (the third ring)
     * and 1 gives 1.0 (the outer edge), so 0.5 gives 0.665. Scores are not clamped, so values
     * above 1 reach past the outer triangle and negative values fall inside the 0.33 ring.
     */
    private fun scaleScore(score: Float): Float {
        //分数为0时缩放比例为0.33
        return 0.33f + score * 0.67f
    }
    //记录三个顶点坐标
    private var topX = 0f
    private var topY = 0f
    private var rightX = 0f
    private var rightY = 0f
    private var leftX = 0f
    private var leftY = 0f
    //记录中心点
    private var centerX = 0f
    private var centerY = 0f

    /**
     * Linear interpolation from center (t=0) to value (t=1); for example center 160, value 0 and t
     * 0.5 give 80. interpolateY uses the same formula.
     */
    private fun interpolateX(value: Float, center: Float, t: Float): Float{
        return center + (value - center)*t
    }

    private fun interpolateY(value: Float, center: Float, t: Float): Float{
        return center + (value - center)*t
    }

    /**
     * Scores are expected in 0..1 to keep the shape inside the chart; A maps to the top vertex, B
     * to the right and C to the left.
     */
    fun setScores(aScore: Float, bScore: Float, cScore: Float){
        scoreA = aScore
        scoreB = bScore
        scoreC = cScore
        invalidate()
    }

    private val path = Path() //记录三个顶点的坐标
    private val outlinePaint = Paint().apply {
        color = Color.parseColor("#ececec")
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = 2f
    }
    /**
     * This paint has no colour of its own; drawScoreShape sets a new gradient shader on it on
     * every draw.
     */
    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
        strokeWidth = 2f
    }

    private val strokePaint = Paint().apply {
        color = Color.parseColor("#ffae00")
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = 2f
    }

    /**
     * Strokes the layout triangle shrunk toward the centre by scale, reusing the shared path.
     */
    private fun drawTriangle(scale: Float, canvas: Canvas?) {
        path.reset()
        path.moveTo(interpolateX(topX, centerX, scale), interpolateY(topY, centerY, scale))
        path.lineTo(interpolateX(rightX, centerX, scale), interpolateY(rightY, centerY, scale))
        path.lineTo(interpolateX(leftX, centerX, scale), interpolateY(leftY, centerY, scale))
        path.close()
        canvas?.drawPath(path, outlinePaint)
    }

    private  fun drawScoreShape(canvas: Canvas?) {
        var ax = interpolateX(topX, centerX, scaleScore(scoreA))
        var ay = interpolateY(topY, centerY, scaleScore(scoreA))

        var bx = interpolateX(rightX, centerX, scaleScore(scoreB))
        var by = interpolateY(rightY, centerY, scaleScore(scoreB))

        var cx = interpolateX(leftX, centerX, scaleScore(scoreC))
        var cy = interpolateY(leftY, centerY, scaleScore(scoreC))

        path.reset()
        path.moveTo(ax, ay)
        path.lineTo(bx, by)
        path.lineTo(cx, cy)
        path.close()


        // The gradient runs from (px, py) to (bx, ay). After the path is built, ay and bx are
        // reused as the gradient's end point, so overwriting them below does not move the drawn
        // shape.
        var px = 0f
        var py = 0f

        //渐变从 (px, py) 指向 (bx, ay)

        val strongColor = "ffbb31"
        val normalColor = "#cc${strongColor}"
        val mediumColor = "#99${strongColor}"
        val weakColor = "#44${strongColor}"
        val zeroColor = "#00${strongColor}"
        var strongColorStart = normalColor
        var weakColorStart = zeroColor

        // Chooses where the gradient starts and ends from which scores are positive. For example,
        // if only A is positive, it starts at the A vertex, ends at the midpoint of B and C, and
        // fades from 0xcc alpha to fully transparent.
        when{
            //三项都有值
            scoreA > 0f && scoreB > 0f && scoreC > 0f -> {
                px = cx ; py = cy
                ay = (ay + by)/2 ; bx = (ax + bx)/2
                strongColorStart = mediumColor ; weakColorStart = mediumColor
            }
            //a,b有值 c=0
            scoreA > 0f && scoreB > 0f -> {
                px = (ax + bx)/2 ; py = (ay + by)/2
                ay = cy ; bx = cx
            }
            //a,c有值, b=0
            scoreA > 0f && scoreC > 0f -> {
                px = (ax + cx)/2 ; py = (ay + cy)/2
                ay = by
            }
            //b,c有值, a=0
            scoreB > 0f && scoreC > 0f ->{
                px = (bx + cx)/2 ; py = (by + cy)/2
                bx = ax
            }
            //a
            scoreA > 0f -> {
                px = ax ; py = ay
                bx = (bx + cx)/2 ; ay = (by + cy)/2
            }
            //b
            scoreB > 0f -> {
                px = bx ; py = by
                bx = (ax + cx)/2 ; ay = (ay + cy)/2
            }
            //c
            scoreC > 0f ->{
                px = cx ; py = cy
                bx = (ax + bx)/2 ; ay = (ay + by)/2
            }
            //三项都为0
           else -> {
                px = cx ; py = cy
                bx = (ax + bx)/2 ; ay = (ay + by)/2
                strongColorStart = weakColor ; weakColorStart = weakColor
           }
        }

        // With CLAMP, the end colours extend past both ends of the gradient line.
        fillPaint.shader = LinearGradient(px, py, bx, ay, Color.parseColor(strongColorStart), Color.parseColor(weakColorStart), Shader.TileMode.CLAMP)
        canvas?.drawPath(path, fillPaint)
        canvas?.drawPath(path, strokePaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The drawing order puts the rings first, then the spokes, then the score shape on top so
        // it covers them.
        drawTriangle(1f, canvas)
        drawTriangle(0.67f, canvas)
        drawTriangle(0.33f, canvas)
        drawTriangle(0.05f, canvas)
        // Each spoke runs from an outer vertex inward to the innermost 0.05 ring.
        drawSpokes(0.05f, canvas)
        drawScoreShape(canvas)
    }

    private fun drawSpokes(scale: Float, canvas: Canvas?){
        canvas?.let {
            canvas.drawLine(topX, topY, interpolateX(topX, centerX, scale), interpolateY(topY, centerY, scale), outlinePaint)
            canvas.drawLine(rightX, rightY, interpolateX(rightX, centerX, scale), interpolateY(rightY, centerY, scale), outlinePaint)
            canvas.drawLine(leftX, leftY, interpolateX(leftX, centerX, scale), interpolateY(leftY, centerY, scale), outlinePaint)
        }
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * For the vertices (w/2, 0), (w, h) and (0, h), the centroid is (w/2, (0+h+h)/3) = (w/2,
     * 2h/3). For example, a 300x240 view gives top (150,0), right (300,240), left (0,240) and
     * centre (150,160).
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        topX = width / 2f
        topY = 0f

        rightX = width.toFloat()
        rightY = height.toFloat()

        leftX = 0f
        leftY = height.toFloat()

        centerX = width / 2f
        centerY = 2f*height/3 //中心点为三角形的重心
    }
}
