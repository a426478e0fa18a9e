/*
 * Draws a five-step star rating as three tilted groups. The drawable level picks a full, half or
 * empty star image for each step, and draw places them with canvas rotations and translations
 * measured from the full star's intrinsic size. toLevel turns a score of 0 to 10 into a level, and
 * setLevel then calls onLevelChange, which recomputes the step and redraws.
 */
package com.dorveria.handshake.feature.maskedball.view.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class FriendshipDrawable(
    private val fullFriendshipDrawable: BitmapDrawable,
    private val halfFriendshipDrawable: BitmapDrawable,
    private val emptyFriendshipDrawable: BitmapDrawable
) : Drawable() {

    /**
     * Rating in half-star steps from 0 to 10, taken from level / 1000.
     */
    private var levelProxy: Int = 0
    private var totalWidth = 0
    private var totalHeight = 0
    private var items = floatArrayOf(0f, 0f)
    private var item1 = 0f
    private var item0 = 0f


    init {
        updateLevel()
        initBounds()
    }


    /**
     * The layout numbers depend only on the full star's size and the constants, so they are
     * computed once. items holds the offset of a group's smaller second star, item1 the shift that
     * keeps the first rotated star's left corner at x = 0, and item0 the step between groups.
     */
    private fun initBounds() {
        val width = fullFriendshipDrawable.intrinsicWidth
        val height = fullFriendshipDrawable.intrinsicHeight
        val scaledWidth = width * SCALE_FACTOR
        val scaledHeight = height * SCALE_FACTOR
        items[0] = (width + OFFSET_X).toFloat()
        // A y offset of height minus scaled height lines up the small star's bottom with the big
        // star's bottom.
        items[1] = (height - scaledHeight).toFloat()
        item1 = (sin(ANGLE_RAD) * height).toFloat()
        val widthStep = width + OFFSET_X + scaledWidth
        val totalHeightComponent = sin(ANGLE_RAD) * widthStep + cos(ANGLE_RAD) * height
        totalHeight = totalHeightComponent.toInt()
        val max = height * cos(ANGLE_RAD) + width * sin(ANGLE_RAD)
        val maxScaledDown = max(max, widthStep * sin(ANGLE_RAD) + scaledHeight * cos(ANGLE_RAD))
        totalWidth = (2 * maxScaledDown + (2 * OFFSET_X) + max).toInt()
        item0 = (maxScaledDown + OFFSET_X.toDouble()).toFloat()
    }

    private fun drawSingle(canvas: Canvas, index: Int) {
        // Group n uses star seeds 2n - 1 and 2n, so group 1 draws seeds 1 and 2 and group 2 draws
        // seeds 3 and 4.
        val base = (index - 1) * 2 + 1
        val mainDrawable = pickDrawable(base)
        canvas.save()
        canvas.rotate(ROTATION_ANGLE, 0f, 0f)
        mainDrawable.draw(canvas)
        val scaledDrawable = pickDrawable(base + 1)
        canvas.translate(items[0], items[1])
        canvas.scale(SCALE_FACTOR, SCALE_FACTOR)
        scaledDrawable.draw(canvas)
        canvas.restore()
    }

    override fun draw(canvas: Canvas) {
        val saveCount = canvas.save()
        canvas.translate(item1, 0f)
        drawSingle(canvas, 1)

        canvas.translate(item0, 0f)
        drawSingle(canvas, 2)

        canvas.translate(item0, 0f)
        // The third group draws only seed 5, which makes five stars in all.
        drawLast(canvas, 3)
        canvas.restoreToCount(saveCount)
    }

    override fun getIntrinsicHeight(): Int {
        return totalHeight
    }

    override fun getIntrinsicWidth(): Int {
        return totalWidth
    }

    override fun getOpacity(): Int {
        return fullFriendshipDrawable.opacity
    }

    override fun onLevelChange(level: Int): Boolean {
        super.onLevelChange(level)
        updateLevel()
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) {
        fullFriendshipDrawable.alpha = alpha
        halfFriendshipDrawable.alpha = alpha
        emptyFriendshipDrawable.alpha = alpha
    }

    /**
     * Each child is sized to the full star's intrinsic size whatever bounds arrive, so the stars
     * are drawn at that fixed size from the canvas origin.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        val width = fullFriendshipDrawable.intrinsicWidth
        val height = fullFriendshipDrawable.intrinsicHeight
        fullFriendshipDrawable.setBounds(0, 0, width, height)
        halfFriendshipDrawable.setBounds(0, 0, width, height)
        emptyFriendshipDrawable.setBounds(0, 0, width, height)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fullFriendshipDrawable.colorFilter = colorFilter
        halfFriendshipDrawable.colorFilter = colorFilter
        emptyFriendshipDrawable.colorFilter = colorFilter
    }

    private fun updateLevel() {
        // Example: level 7000 gives 7, so seeds 1 to 3 are full, seed 4 is half and seed 5 is
        // empty.
        levelProxy = min(10, max(0, level / 1000))
    }

    // Each position covers two level steps: full from 2 * seed, half at 2 * seed - 1
    private fun pickDrawable(seed: Int): BitmapDrawable {
        val deviato = levelProxy - ((seed - 1) * 2 + 1)
        return when {
            deviato >= 1 -> fullFriendshipDrawable
            deviato == 0 -> halfFriendshipDrawable
            else -> emptyFriendshipDrawable
        }
    }

    private fun drawLast(canvas: Canvas, index: Int) {
        val base = (index - 1) * 2 + 1
        val mainDrawable = pickDrawable(base)
        canvas.save()
        canvas.rotate(ROTATION_ANGLE, 0f, 0f)
        mainDrawable.draw(canvas)
        canvas.restore()
    }

    companion object {

        fun create(context: Context): FriendshipDrawable? {
            // Each resource must load as a BitmapDrawable. If any does not, create returns null.
            val fullDrawable = ContextCompat.getDrawable(context, R.drawable.ic_friendship_full_star) as? BitmapDrawable
            val halfDrawable = ContextCompat.getDrawable(context, R.drawable.ic_friendship_half_star) as? BitmapDrawable
            val emptyDrawable = ContextCompat.getDrawable(context, R.drawable.ic_friendship_empty_star) as? BitmapDrawable
            return if (fullDrawable != null && halfDrawable != null && emptyDrawable != null) {
                FriendshipDrawable(fullDrawable, halfDrawable, emptyDrawable)
            } else {
                null
            }
        }

        fun toLevel(score: Int): Int {
            // Scores are clamped to 0..10 before scaling. For example, score 4 gives level 4000,
            // which draws two full stars and three empty ones.
            return max(0, min(10, score)) * 1000
        }

        private const val OFFSET_X = 6
        private const val SCALE_FACTOR = 0.8f
        private const val ROTATION_ANGLE = 30f
        /**
         * This is 30 degrees in radians, matching ROTATION_ANGLE so that the size calculations
         * follow the canvas rotation.
         */
        private const val ANGLE_RAD = 0.5235988f
    }
}
