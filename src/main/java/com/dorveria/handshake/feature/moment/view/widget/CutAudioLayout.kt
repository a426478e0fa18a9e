/*
 * Provides an audio trimming widget built in code: a ConstraintLayout holding a drawn waveform,
 * three time labels, a section duration view and three draggable handles for cut start, cut end
 * and playback progress. Touches go to a ViewDragHelper whose callback keeps each handle between
 * its neighbours, turns the handle's pixel position into a fraction of the available width, and
 * stores it in cutStart, cutEnd or progress. On release, the position is written back as a
 * ConstraintSet margin. Playback arrives through PlaybackListener: a soft-referenced
 * MomentAudioPlayHelper supplies the value kept as duration and a progress ratio, which a
 * self-reposting runnable polls every 500 ms while playing. Each change refreshes the time texts
 * and notifies registered listeners with whole percentages.
 */
package com.dorveria.handshake.feature.moment.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.feature.moment.helper.MomentAudioPlayHelper
import com.dorveria.handshake.feature.moment.helper.PlaybackListener

import java.lang.ref.SoftReference

/**
 * 音频裁剪控件: 波形图上带有剪辑开始/结束手柄和进度手柄,
 * 播放时通过 [setMomentAudioPlayHelper] 设置的 [MomentAudioPlayHelper] 同步进度.
 */
class CutAudioLayout : ConstraintLayout, PlaybackListener {

    /**
     * All three constructors only delegate to ConstraintLayout; the children and the drag helper
     * come from the shared init block, so every construction path gets the same children.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val logTag: String
        get() = this.javaClass.simpleName

    /**
     * 引用  MomentAudioPlayHelper 的实例
     */
    private var momentAudioPlayHelperRef: SoftReference<MomentAudioPlayHelper>? = null

    /**
     * 进度所占比例. [0, 1]
     */
    var progress: Float = 0f
        /**
         * Only dispatchProgressChanged writes this, and it clamps into [cutStart, cutEnd] first:
         * with cutStart 0.2 and cutEnd 0.6, a reported 0.8 is stored as 0.6.
         */
        private set

    /**
     * 剪辑开始处所占比例. [0, 1]
     */
    var cutStart: Float = 0f
        /**
         * Only dispatchCutStartChanged writes this, with a value from cutStartFraction, so it is
         * exactly 0f when the start handle sits at the left edge.
         */
        private set

    /**
     * 音频时长
     */
    private var durationMillSecond: Long? = null

    /**
     * 剪辑结束处所占比例. [0, 1]
     */
    var cutEnd: Float = 1f
        /**
         * Only dispatchCutEndChanged writes this, with a value from cutEndFraction; starting at 1f
         * makes a fresh layout count as a full section in isFullSection.
         */
        private set

    /* Begin Child Views: */

    /**
     * 剪开部分时长显示
     */
    private val cutSectionDurationView: CutSectionDurationView

    /**
     * 波形图展示
     */
    private val audioWaveView: AudioWaveView

    /**
     * 剪开部分开头处时间显示
     */
    private val cutStartTimeView: AppCompatTextView

    /**
     * 剪开部分结束处时间显示
     */
    private val cutEndTimeView: AppCompatTextView

    /**
     * 进度标显示
     */
    private val progressTimeView: AppCompatTextView

    /**
     * 进度手柄
     */
    private val progressHandle: AppCompatImageView

    /**
     * 剪开部分的开始手柄
     */
    private val cutStartHandle: AppCompatImageView

    /**
     * 剪开部分的结束手柄
     */
    private val cutEndHandle: AppCompatImageView

    /**
     * 用于拖拽处理
     */
    private val dragHelper: ViewDragHelper

    // region: Listener management
    /**
     * 剪辑变化事件监听者列表
     */
    private val onCutSectionChangeListenerList: ArrayList<OnCutSectionChangeListener> by lazy {
        // Created on first use; addOnCutSectionChangeListener keeps entries unique, and dispatch
        // walks them in registration order.
        ArrayList<OnCutSectionChangeListener>()
    }

    /**
     * 进度变化事件监听者列表
     */
    private val onProgressChangeListenerList: ArrayList<OnProgressChangeListener> by lazy {
        // Created on first use; addOnProgressChangeListener keeps entries unique.
        ArrayList<OnProgressChangeListener>()
    }
    // endregion

    /**
     * 拖拽处理回调
     */
    private val dragCallback: ViewDragHelper.Callback = object : ViewDragHelper.Callback() {
        // region: inhibit vertical drag.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the three handles can be captured, so touches on the waveform or the labels
            // start no drag.
            return when (child.id) {
                R.id.cut_start_handle,
                R.id.cut_end_handle,
                R.id.progress_handle -> {
                    true
                }
                else -> false
            }
        }

        // A positive range is what lets ViewDragHelper accept horizontal drags past the touch
        // slop; the real limits come from clampViewPositionHorizontal.
        override fun getViewHorizontalDragRange(child: View): Int {
            return 1
        }

        // top is the current top plus dy, so returning top - dy gives back the current top and the
        // handle never moves vertically.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            /* No vertical move. */
            return top - dy
        }
        // endregion

        /**
         * 不能越过其他手柄
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // Each handle is boxed between the parent edges and its neighbours. With width 1000,
            // 40-pixel cut handles and a 20-pixel progress handle (minSectionWidth 100), an end
            // handle whose left is 700 lets the start handle's left range over 0..560.
            return when (child.id) {
                R.id.cut_start_handle -> {
                    /* Cut start handle box. */
                    val lowerBound = 0
                    val upperBound = cutEndHandle.left - child.width - minSectionWidth
                    Math.min(left, upperBound)
                        .let {
                            // Min from lower bound.
                            Math.max(lowerBound, it)
                        }
                }
                R.id.cut_end_handle -> {
                    /* cut end handle box. */
                    val lowerBound = with(cutStartHandle) {
                        // The end handle must stay at least minSectionWidth right of the start
                        // handle's right edge; minSectionWidth is zero until the progress handle
                        // has been measured.
                        right + minSectionWidth
                    }
                    // This upper bound keeps the end handle fully inside the parent's right edge.
                    val upperBound = width - child.width
                    Math.min(left, upperBound)
                        .let {
                            // Min from lower bound.
                            Math.max(lowerBound, it)
                        }
                }
                R.id.progress_handle -> {
                    /* progress handle box. */
                    val lowerBound = cutStartHandle.right
                    val upperBound = cutEndHandle.left - child.width
                    Math.min(left, upperBound)
                        .let {
                            // Min from lower bound.
                            Math.max(lowerBound, it)
                        }
                }
                else -> 0
            }
        }

        override fun onViewDragStateChanged(state: Int) {
            super.onViewDragStateChanged(state)
            // Only non-idle states reach listeners; the end of a drag reaches them through
            // onViewReleased instead.
            if (state != ViewDragHelper.STATE_IDLE) {
                // capturedView is the handle being dragged, and its id picks which listener group
                // is told.
                when (dragHelper.capturedView?.id) {
                    R.id.cut_start_handle,
                    R.id.cut_end_handle -> {
                        onCutSectionChangeListenerList.forEach {
                            it.onCutSectionDragStateChanged()
                        }
                    }
                    R.id.progress_handle -> {
                        onProgressChangeListenerList.forEach {
                            it.onProgressHandleDragStateChanged(this@CutAudioLayout)
                        }
                    }
                }
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)

            when (changedView.id) {
                R.id.cut_end_handle -> {
                    // The end handle's right edge becomes cutEnd. If the end handle now overlaps
                    // the progress handle, that handle is pushed left so progress stays inside the
                    // section.
                    dispatchCutEndChanged(cutEndFraction(changedView.right))
                    if (progressHandle.right > changedView.left) {
                        // The shift makes the progress handle's right edge meet the end handle's
                        // left edge; for example, progress right 600 and end left 580 shift it by
                        // -20.
                        ViewCompat.offsetLeftAndRight(progressHandle, changedView.left - progressHandle.right)
                        // Progress is recomputed from the moved handle and reported as dragged,
                        // because the user's gesture caused it.
                        dispatchProgressChanged(progressFraction(progressHandle.left), true)
                    }
                }
                R.id.cut_start_handle -> {
                    // The start handle's left edge maps straight to cutStart. If it now overlaps
                    // the progress handle, that handle is pushed right to sit against it.
                    dispatchCutStartChanged(cutStartFraction(changedView.left))
                    if (progressHandle.left < changedView.right) {
                        ViewCompat.offsetLeftAndRight(progressHandle, changedView.right - progressHandle.left)
                        dispatchProgressChanged(progressFraction(progressHandle.left), true)
                    }
                }
                R.id.progress_handle -> {
                    // Reported with dragged true, so listeners can tell user seeks apart from
                    // player-driven updates, which pass false.
                    dispatchProgressChanged(progressFraction(progressHandle.left), true)
                }
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // ViewDragHelper moves views only by offsetting them, and a later layout pass would
            // put them back at their old margins. So each release writes the final position into
            // constraint margins.
            super.onViewReleased(releasedChild, xvel, yvel)
            when (releasedChild.id) {
                R.id.cut_end_handle -> {
                    dispatchCutEndDragged()
                }
                R.id.cut_start_handle -> {
                    dispatchCutStartDragged()
                }
                R.id.progress_handle -> {
                    /* No extra processing. */
                    dispatchProgressDragged()
                }
            }
        }
    }

    /**
     * Children are added in this order, so later ones draw on top and the three handles overlap
     * the waveform. The drag helper is created last; dragCallback only reaches it from touch
     * callbacks, which cannot run during construction.
     */
    init {
        // region Create child views & preformat layout
        cutSectionDurationView = createCutSectionDurationView()
        addView(cutSectionDurationView)

        audioWaveView = createAudioWaveView()
        addView(audioWaveView)

        cutStartTimeView = createCutStartTimeView()
        addView(cutStartTimeView)

        cutEndTimeView = createCutEndTimeView()
        addView(cutEndTimeView)

        progressTimeView = createProgressTimeView()
        addView(progressTimeView)

        progressHandle = createProgressHandle()
        addView(progressHandle)

        cutStartHandle = createCutStartHandle()
        addView(cutStartHandle)

        cutEndHandle = createCutEndHandle()
        addView(cutEndHandle)
        // endregion

        /* Create dragHelper. */
        dragHelper = ViewDragHelper.create(this, dragCallback)
    }

    /**
     * Each run pulls the helper's progress ratio into progress and the handle margin, then
     * re-posts itself.
     */
    private val progressUpdateRunnable: Runnable = object : Runnable {
        override fun run() {
            syncProgressFromPlayer()
            // The runnable re-posts itself every 500 ms until onPlayingChanged(false) or detaching
            // removes it.
            postDelayed(this, 500L)
        }
    }

    /**
     * 计算剪开部分结束部分时, 该部分占了多少比例
     */
    private fun cutEndFraction(distance: Int): Float {
        // 完整地一条剪开线占了多少像素
        val availableWidth = getAvailableWidth()
        // 最后一个分隔线离最右边有多少个距离
        val cutEndDistance = availableWidth - (width - distance)
        DebugLog.debug(logTag, "calculateCutEnd:distance:$cutEndDistance availableWidth:$availableWidth")
        // distance is the end handle's right edge, and subtracting its gap to the parent's right
        // edge from availableWidth gives the fraction. With width 1000 and handles 40/40/20,
        // availableWidth is 900: right 550 gives 900 - 450 = 450, so 0.5, and right 1000 gives 1f.
        return when {
            cutEndDistance == 0 -> {
                0f
            }
            cutEndDistance >= availableWidth -> {
                1f
            }
            else -> {
                cutEndDistance.toFloat() / availableWidth
            }
        }
    }

    /**
     * 计算剪开部分开头部分时, 该部分占了多少比例
     */
    private fun cutStartFraction(distance: Int): Float {
        // 完整地一条剪开线占了多少像素
        val availableWidth = getAvailableWidth()
        DebugLog.debug(logTag, "calculateCutStart:distance:$distance-availableWidth:$availableWidth")
        // distance is the start handle's left edge measured from the parent's left: with
        // availableWidth 900, left 450 gives 0.5, and anything at or past 900 saturates to 1f.
        return when {
            distance == 0 -> {
                0f
            }
            distance >= availableWidth -> {
                1f
            }
            else -> {
                distance.toFloat() / availableWidth
            }
        }
    }

    /**
     * 计算进度所占比例
     */
    private fun progressFraction(position: Int): Float {
        // Subtracting the start handle's width undoes the offset added in getProgressHandleOffset,
        // so the two are inverses: left 490 with a 40-pixel start handle and availableWidth 900
        // gives 450 / 900 = 0.5.
        val distance = position - cutStartHandle.width
        val availableWidth = getAvailableWidth()
        DebugLog.debug(logTag, "calculateProgress:distance:$distance-availableWidth:$availableWidth")
        return when {
            distance == 0 -> {
                0f
            }
            distance >= availableWidth -> {
                1f
            }
            else -> {
                distance.toFloat() / availableWidth
            }
        }
    }

    // region: Layout arrangement.

    private val minSectionWidth: Int // 间距最少为进度条的 5*的宽度
        get() = progressHandle.width * 5

    /**
     * Null before any helper is set or once the soft reference is cleared; callers then skip
     * syncing.
     */
    private val momentAudioPlayHelper: MomentAudioPlayHelper?
        get() = momentAudioPlayHelperRef?.get()

    /**
     * Truncates toward zero, so a cutStart of 0.257 reports 25; the other two percentages work the
     * same way.
     */
    val cutStartPercentage
        get() = (cutStart * 100).toInt()

    val cutEndPercentage
        get() = (cutEnd * 100).toInt()

    val progressPercentage
        get() = (progress * 100).toInt()

    private fun updateAudioWaveLayout() {
        // dx places the waveform's content edge, after its padding, at the centre of the progress
        // handle when that handle sits at its leftmost offset, cutStartHandle.width; cx mirrors
        // this on the right. A 40-pixel start handle, a 20-pixel progress handle and padding 10
        // give a start margin of 40.
        val dx = (cutStartHandle.width + progressHandle.width / 2) - audioWaveView.paddingStart
        val cx = (cutEndHandle.width + progressHandle.width / 2) - audioWaveView.paddingEnd
        // Cloning the current constraints and applying them back changes only the margins set here
        // and keeps every other constraint.
        ConstraintSet()
            .apply {
                clone(this@CutAudioLayout)
                /* audioWaveView */
                setMargin(R.id.audio_wave, ConstraintSet.START, dx)
                setMargin(R.id.audio_wave, ConstraintSet.END, cx)
                /* progressHandle */
                setMargin(R.id.progress_handle, ConstraintSet.START, cutStartHandle.width)
            }
            .applyTo(this)
    }

    /**
     * Runs when the start handle is released: it moves the handle's margin to match cutStart and
     * re-places the progress handle, which the drag may have pushed.
     */
    private fun updateCutStartLayout() {
        ConstraintSet()
            .apply {
                clone(this@CutAudioLayout)
                /* cutStartHandle */
                setMargin(R.id.cut_start_handle, ConstraintSet.START, getCutStartHandleOffset())
                /* progressHandle */
                setMargin(R.id.progress_handle, ConstraintSet.START, getProgressHandleOffset())
            }
            .applyTo(this)
    }

    /**
     * Runs when the end handle is released: it sets the end margin from cutEnd and re-places the
     * progress handle, which the drag may have pushed.
     */
    private fun updateCutEndLayout() {
        ConstraintSet()
            .apply {
                clone(this@CutAudioLayout)
                /* cutEndHandle */
                setMargin(R.id.cut_end_handle, ConstraintSet.END, getCutEndHandleOffset())
                /* progressHandle */
                setMargin(R.id.progress_handle, ConstraintSet.START, getProgressHandleOffset())
            }
            .applyTo(this)
    }

    /**
     * Runs after a player sync and after a progress release, so the handle's margin matches the
     * current progress.
     */
    private fun updateProgressHandleLayout() {
        ConstraintSet()
            .apply {
                clone(this@CutAudioLayout)
                /* progressHandle */
                setMargin(R.id.progress_handle, ConstraintSet.START, getProgressHandleOffset())
            }
            .applyTo(this)
    }

    private fun createAudioWaveView(): AudioWaveView =
        AudioWaveView(context).apply {
            id = R.id.audio_wave
            // A full-width row 52 dp tall; updateAudioWaveLayout sets its horizontal margins once
            // the handle widths are known.
            layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dpToPx(52f)
                    )
                ).apply {
                    topToBottom = R.id.tv_cut_duration
                }
        }

    private fun createCutSectionDurationView(): CutSectionDurationView =
        CutSectionDurationView(context).apply {
            layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams(
                        DisplayUtils.dpToPx(100f),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                ).apply {
                    /* 顶部对齐父布局, 开头对齐波形展示图 */
                    topToTop = ConstraintSet.PARENT_ID
                    // Aligned to the waveform's start, so the duration label follows the
                    // waveform's margin.
                    startToStart = R.id.audio_wave
                }
        }

    private fun createCutStartHandle(): AppCompatImageView =
        AppCompatImageView(context).apply {
            id = R.id.cut_start_handle
            setImageResource(R.drawable.ic_cut_start_handle)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // obtainDragLayoutParam builds a new params object on each access, so the start and
            // end handles never share an instance.
            layoutParams = obtainDragLayoutParam.apply {
                startToStart = ConstraintSet.PARENT_ID
            }
        }

    private fun createProgressHandle(): AppCompatImageView =
        AppCompatImageView(context).apply {
            id = R.id.progress_handle
            layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            ).apply {
                /* 上下方向分别对齐波形展示图 */
                topToTop = R.id.audio_wave
                bottomToBottom = R.id.audio_wave
                startToStart = ConstraintSet.PARENT_ID
                // This 19 dp margin is only the first placement; updateAudioWaveLayout and the
                // later updates replace it with margins derived from handle widths and progress.
                setMarginStart(DisplayUtils.dpToPx(19f))
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.ic_triangle_bottom)
        }

    private fun createCutEndHandle(): AppCompatImageView =
        AppCompatImageView(context).apply {
            id = R.id.cut_end_handle
            setImageResource(R.drawable.ic_cut_end_handle)
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = obtainDragLayoutParam.apply {
                endToEnd = ConstraintSet.PARENT_ID
            }
        }

    /**
     * 创建进度条时间显示
     */
    private fun createProgressTimeView(): AppCompatTextView =
        AppCompatTextView(context).apply {
            id = R.id.progress_time
            textSize = 10f
            setTextColor(ContextCompat.getColor(context, R.color.cut_audio_time_text))
            gravity = Gravity.CENTER
            layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams(
                        DisplayUtils.dpToPx(100f),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                ).apply {
                    /* 位于波形展示图下方, 水平方向对齐波形展示图 */
                    topToBottom = R.id.audio_wave
                    startToStart = R.id.audio_wave
                    endToEnd = R.id.audio_wave
                }
        }

    /**
     * Handles are 19 dp wide and as tall as the waveform through their top and bottom constraints.
     */
    private val obtainDragLayoutParam: ConstraintLayout.LayoutParams
        get() {
            /* 上下方向分别定位到 波形展示图 */
            return ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams(
                    DisplayUtils.dpToPx(19f), ViewGroup.LayoutParams.MATCH_PARENT
                    )
                ).apply {
                topToTop = R.id.audio_wave
                bottomToBottom = R.id.audio_wave
            }
        }

    /**
     * 创建剪辑部分开头处时间显示
     */
    private fun createCutStartTimeView(): AppCompatTextView =
        AppCompatTextView(context).apply {
            id = R.id.cut_start_time
            textSize = 10f
            setTextColor(ContextCompat.getColor(context, R.color.colorCccccc))
            layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams(
                        DisplayUtils.dpToPx(50f),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                ).apply {
                    /* 位于波形展示图下方, 开头对齐波形展示图 */
                    topToBottom = R.id.audio_wave
                    startToStart = R.id.audio_wave
                }
        }

    /**
     * 创建剪辑部分结束处时间显示
     */
    private fun createCutEndTimeView(): AppCompatTextView =
        AppCompatTextView(context).apply {
            id = R.id.cut_end_time
            textSize = 10f
            setTextColor(ContextCompat.getColor(context, R.color.colorCccccc))
            gravity = Gravity.END
            layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams(
                        DisplayUtils.dpToPx(50f),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                ).apply {
                    /* 位于波形展示图下方, 结尾对齐波形展示图 */
                    topToBottom = R.id.audio_wave
                    endToEnd = R.id.audio_wave
                }
        }

    // endregion

    // 　region: Time text update.
    private fun updateCutStartTimeText() {
        // The text stays null until a duration is known.
        cutStartTimeView.text = cutStartTimeMillSecond?.let { DurationFormatter.formatMillis(it) }
    }

    private fun updateCutEndTimeText() {
        cutEndTimeView.text = cutEndTimeMillSecond?.let { DurationFormatter.formatMillis(it) }
    }

    private fun updateProgressTimeText() {
        progressTimeView.text = getProgressTimeText()
    }

    /**
     * For example, a duration of 60000 ms and a cutStart of 0.25 give 15000 ms; the value is null
     * while no duration has arrived.
     */
    val cutStartTimeMillSecond: Long?
        get() = durationMillSecond?.let { (it * cutStart).toLong() }

    val cutEndTimeMillSecond: Long?
        get() = durationMillSecond?.let { (it * cutEnd).toLong() }

    private val progressTimeMillSecond: Long?
        get() = durationMillSecond?.let { (it * progress).toLong() }

    // endregion

    /* Update views position. */

    private fun getAvailableWidth(): Int =
        width - cutStartHandle.width - cutEndHandle.width - progressHandle.width

    /**
     * 因为 progress handle 是以左上角偏移的, 所以需要加上 cutStartHandle 的宽度
     */
    private fun getProgressHandleOffset(): Int =
        getAvailableWidth().times(progress).toInt() + cutStartHandle.width

    /**
     * The start margin is cutStart of the available width, the inverse of cutStartFraction: 0.5 of
     * 900 is 450.
     */
    private fun getCutStartHandleOffset(): Int = getAvailableWidth().times(cutStart).toInt()

    /**
     * The end handle is placed by an end margin, so the fraction is taken from the right: cutEnd
     * 0.5 with availableWidth 900 gives margin 450, which puts its right edge at 550 in a
     * 1000-wide view, and cutEndFraction maps that back to 0.5.
     */
    private fun getCutEndHandleOffset(): Int = getAvailableWidth().times((1 - cutEnd)).toInt()

    /**
     * Recomputes every time label and the section duration from the current fractions and
     * duration; no handle is moved.
     */
    private fun refreshCutInfo() {
        updateCutStartTimeText()
        updateCutEndTimeText()
        updateCutSectionDuration()
        updateProgressTimeText()
    }

    private fun getProgressTimeText(): String? {
        // The shown time is relative to the cut start: duration 60000, progress 0.5 and cutStart
        // 0.2 give 30000 - 12000 = 18000 ms, which goes to formatSeconds.
        return progressTimeMillSecond?.let {
            DurationFormatter.formatSeconds(it - (cutStartTimeMillSecond ?: 0L))
        }
    }

    private fun getCutDurationMillSecond(): Long? {
        val cutStartTimeMillSecond = cutStartTimeMillSecond
        val cutEndTimeMillSecond = cutEndTimeMillSecond
        // Null while no duration is known, and the duration view receives that null as is.
        return if (cutStartTimeMillSecond != null && cutEndTimeMillSecond != null) {
            cutEndTimeMillSecond - cutStartTimeMillSecond
        } else {
            null
        }
    }

    private fun updateCutSectionDuration() {
        cutSectionDurationView.setDurationMills(getCutDurationMillSecond())
    }

    private fun syncProgressFromPlayer() {
        // Returns early when the helper is gone or reports no ratio, so a cleared SoftReference
        // quietly stops syncing.
        val view = momentAudioPlayHelper ?: return
        val ratio = view.progressRatio ?: return
        // dragged false marks the change as player-driven, and the clamp inside keeps it within
        // the cut section.
        dispatchProgressChanged(ratio, false)
        // The margin is updated after the fraction, so the layout uses the clamped progress.
        updateProgressHandleLayout()
    }

    // region Callbacks.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops playback callbacks and the progress sync once the view leaves the window.
        removeCallbacks(progressUpdateRunnable)
        // Unregisters from the helper if it is still reachable.
        momentAudioPlayHelper?.removeListener(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        /* Locate audio wave view. */
        if (audioWaveView.left == 0) {
            // Runs while the waveform's left edge is still 0, which holds before its first margin
            // is applied; handle widths exist only after measuring, so this cannot happen in init.
            updateAudioWaveLayout()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every event goes to the drag helper. Returning true even for events it ignores keeps the
        // rest of the gesture coming to this view.
        event?.let { dragHelper.processTouchEvent(it) }
        return true
    }
    // endregion

    /*
 *  外部设置播放辅助增强
 */
    fun setMomentAudioPlayHelper(momentAudioPlayHelper: MomentAudioPlayHelper) {
        // Unregisters from any previous helper first, so callbacks never come from two helpers.
        this.momentAudioPlayHelper?.removeListener(this)
        momentAudioPlayHelperRef = SoftReference(momentAudioPlayHelper)
        // The helper's lastProgress value becomes the duration from which all time labels are
        // computed.
        durationMillSecond = momentAudioPlayHelper.lastProgress
        refreshCutInfo()
        // Registered last, after the labels already reflect the new duration.
        momentAudioPlayHelper.addListener(this)
    }

    /**
     * 是否是完整的裁剪
     */
    fun isFullSection() = cutStart == 0f && cutEnd == 1f

    /**
     * 剪开部分结束部分发送变化
     */
    private fun dispatchCutEndChanged(cutEnd: Float) {
        // Equal values are skipped, so repeated drag callbacks at a clamped edge do not notify
        // listeners again.
        if (cutEnd != this.cutEnd) {
            DebugLog.debug(logTag, "dispatchOnCutEndChanged:cutEnd:" + cutEnd)
            this.cutEnd = cutEnd
            updateCutEndTimeText()
            updateCutSectionDuration()
            updateProgressTimeText()
            onCutSectionChangeListenerList.forEach {
                // Listeners receive truncated percentages of the new cutEnd and of the current
                // progress.
                it.onCutEndChanged(this, cutEndPercentage, progressPercentage)
            }
        }
    }

    /**
     * 更新剪辑开始部分的百分比
     */
    private fun dispatchCutStartChanged(cutStart: Float) {
        if (cutStart != this.cutStart) {
            DebugLog.debug(logTag, "dispatchOnCutStartChanged:cutStart:" + cutStart)
            this.cutStart = cutStart
            updateCutStartTimeText()
            updateCutSectionDuration()
            updateProgressTimeText()
            onCutSectionChangeListenerList.forEach {
                // Listeners receive truncated percentages of the new cutStart and of the current
                // progress.
                it.onCutStartChanged(this, cutStartPercentage, progressPercentage)
            }
        }
    }

    /**
     * 更新进度的百分比, 进度限制在剪辑区间内
     */
    private fun dispatchProgressChanged(progress: Float, dragged: Boolean) {
        // Clamping comes before the equality check, so an out-of-section value that clamps to the
        // current progress notifies nobody.
        val clampedProgress = Math.max(cutStart, Math.min(cutEnd, progress))
        if (clampedProgress != this.progress) {
            DebugLog.debug(logTag, "dispatchOnProgressChanged:progress:" + progress)
            this.progress = clampedProgress
            updateProgressTimeText()
            onProgressChangeListenerList.forEach {
                it.onProgressChanged(this, progressPercentage, dragged)
            }
        }
    }

    /**
     * 剪辑开始处位置确定, 松手
     */
    private fun dispatchCutStartDragged() {
        // The margin is updated before notifying, so listeners see the handle already fixed in
        // layout.
        updateCutStartLayout()
        onCutSectionChangeListenerList.forEach {
            it.onCutStartDragged(this, cutStartPercentage, progressPercentage)
        }
    }

    /**
     * 剪辑结束处位置确定, 松手
     */
    private fun dispatchCutEndDragged() {
        updateCutEndLayout()
        onCutSectionChangeListenerList.forEach {
            it.onCutEndDragged(this, cutEndPercentage, progressPercentage)
        }
    }

    /**
     * 进度手柄位置确定, 松手
     */
    private fun dispatchProgressDragged() {
        updateProgressHandleLayout()
        onProgressChangeListenerList.forEach {
            it.onProgressDragged(this)
        }
    }

    // region Add/Remove listeners.
    fun addOnCutSectionChangeListener(listener: OnCutSectionChangeListener) {
        // Adding the same listener twice has no effect.
        if (!onCutSectionChangeListenerList.contains(listener)) {
            onCutSectionChangeListenerList.add(listener)
        }
    }

    fun removeOnCutSectionChangeListener(listener: OnCutSectionChangeListener) {
        // Removing a listener that was never added is ignored.
        if (onCutSectionChangeListenerList.contains(listener)) {
            onCutSectionChangeListenerList.remove(listener)
        }
    }

    fun addOnProgressChangeListener(listener: OnProgressChangeListener) {
        if (!onProgressChangeListenerList.contains(listener)) {
            onProgressChangeListenerList.add(listener)
        }
    }

    fun removeOnProgressChangeListener(listener: OnProgressChangeListener) {
        if (onProgressChangeListenerList.contains(listener)) {
            onProgressChangeListenerList.remove(listener)
        }
    }
    // endregion

    // region: Callbacks from PlaybackListener.
    override fun onPlayingChanged(momentId: String, playing: Boolean) {
        if (playing) {
            // The first sync happens 500 ms after playback starts, and the runnable then keeps
            // re-posting itself.
            postDelayed(progressUpdateRunnable, 500)
        } else {
            removeCallbacks(progressUpdateRunnable)
            // One last sync after stopping leaves the handle at the final reported position.
            syncProgressFromPlayer()
        }
    }

    override fun onProgress(momentId: String, millSecond: Long) {
        // The reported value is stored as the duration and every label is recomputed from it; the
        // progress fraction is not changed here.
        durationMillSecond = millSecond

        refreshCutInfo()
    }
    // endregion

    /**
     * 剪辑部分改变事件
     */
    interface OnCutSectionChangeListener {
        /**
         * 剪辑部分拖拽状态改变
         */
        fun onCutSectionDragStateChanged()

        /**
         * 剪辑部分开始处发送变化
         */
        fun onCutStartChanged(layout: CutAudioLayout, cutStart: Int, progress: Int)

        /**
         * 剪辑部分结束处手柄拖拽, 松手
         */
        fun onCutEndDragged(layout: CutAudioLayout, cutEnd: Int, progress: Int)

        /**
         * 剪辑部分开始处位置确定, 松手
         */
        fun onCutStartDragged(layout: CutAudioLayout, cutStart: Int, progress: Int)

        /**
         * 剪辑部分结束处发送变化
         */
        fun onCutEndChanged(layout: CutAudioLayout, cutEnd: Int, progress: Int)
    }

    /**
     * 进度改变事件
     */
    interface OnProgressChangeListener {
        /**
         * 进度手柄拖拽, 松手
         */
        fun onProgressDragged(layout: CutAudioLayout)

        /**
         * 播放进度发送变化
         */
        fun onProgressChanged(layout: CutAudioLayout, progress: Int, dragged: Boolean)

        /**
         * 进度手柄拖动状态改变
         */
        fun onProgressHandleDragStateChanged(layout: CutAudioLayout)
    }

    /**
     * 波形图
     */
    private class AudioWaveView(context: Context) : View(context) {

        init {
            // The waveform is drawn entirely by this background drawable.
            background = WaveDrawable()
            /* set padding */
            DisplayUtils.dpToPx(5f).let {
                // 5 dp of padding on each side, which updateAudioWaveLayout subtracts from the
                // waveform's margins.
                setPadding(it, 0, it, 0)
            }
        }

        /**
         * Draws a rounded background and a repeating pattern of vertical bars; the pattern is
         * fixed by getBarHeightFraction and never reads audio data.
         */
        private class WaveDrawable : Drawable() {

            /**
             * 背景画笔
             */
            private val backgroundPaint: Paint = Paint()

            private val barPaint: Paint = Paint()

            /* constant */

            // 上下间距为 3
            private val verticalPadding = DisplayUtils.dpToPx(3f)
            // 上边距为 7
            private val topInset = DisplayUtils.dpToPx(7f)
            // 下边距为 2
            private val bottomInset = DisplayUtils.dpToPx(2f)
            // 左右间距为 5
            private val barSpacing = DisplayUtils.dpToPx(5f)
            // 背景圆角半径为 4
            private val cornerRadius = DisplayUtils.dpToPx(4f)

            /**
             * 每小块宽度为 1
             */
            private val barWidth = DisplayUtils.dpToPx(1f)

            init {
                backgroundPaint.apply {
                    isAntiAlias = true
                    color = Color.parseColor("#ffc369")
                }

                barPaint.apply {
                    isAntiAlias = true
                    color = Color.parseColor("#eda21e")
                }
            }

            /**
             * 绘制背景区域, Rect 区域有 上下间隔 3
             */
            private fun drawBackground(canvas: Canvas, bounds: Rect) {
                // Fills the vertically inset bounds with a rounded rectangle.
                val backgroundRect = RectF(bounds)
                canvas.drawRoundRect(backgroundRect, cornerRadius.toFloat(), cornerRadius.toFloat(), backgroundPaint)
            }

            /**
             * 绘制小竖条
             */
            private fun drawBars(canvas: Canvas, bounds: Rect) {
                // This local barWidth holds the drawing area's width, while the field of the same
                // name, reached as this.barWidth, is one bar's width.
                val barWidth = bounds.width()
                // Bars sit on a stride of two bar widths and the loop is inclusive: a 100-pixel
                // area with 2-pixel bars gives (100 + 2) / 4 = 25, so 26 bars are drawn, and any
                // past the area are clipped.
                val maxBarCount = (barWidth + this.barWidth) / (this.barWidth * 2)
                val totalHeight = bounds.height()

                /* Draw bars. */
                for (i in 0..maxBarCount) {
                    val count = canvas.saveCount
                    canvas.drawRect(createBarRect(totalHeight, i), barPaint)
                    canvas.restoreToCount(count)
                    // Each bar is drawn at x = 0 and the canvas then moves right by the stride, so
                    // createBarRect needs no horizontal position.
                    canvas.translate((this.barWidth * 2).toFloat(), 0f)
                }
            }

            override fun draw(canvas: Canvas) {
                // Works on a copy, so the drawable's own bounds stay unchanged while top and
                // bottom are trimmed by verticalPadding.
                val bounds = copyBounds().apply {
                    top += verticalPadding
                    bottom -= verticalPadding
                }
                // Clipping to the trimmed bounds keeps the background and bars inside them.
                canvas.clipRect(bounds)
                val saveCount = canvas.saveCount

                /* Draw background. */
                drawBackground(canvas, bounds)
                /* Draw bars. */
                bounds.top += topInset
                // The bar area is inset further, by topInset above, bottomInset below and
                // barSpacing on each side, then clipped so bars stop short of the rounded edges.
                bounds.bottom -= bottomInset
                bounds.left += barSpacing
                bounds.right -= barSpacing
                canvas.clipRect(bounds)
                // Translating by the same insets lets drawBars and createBarRect work from the bar
                // area's top-left as origin, given bounds that start at zero as a view
                // background's do.
                canvas.translate(barSpacing.toFloat(), (verticalPadding + topInset).toFloat())

                drawBars(canvas, bounds)

                canvas.restoreToCount(saveCount)
            }

            /**
             * Alpha and color filter go to both paints, so the whole drawable changes together.
             */
            override fun setAlpha(alpha: Int) {
                backgroundPaint.alpha = alpha
                barPaint.alpha = alpha
            }

            override fun setColorFilter(colorFilter: ColorFilter?) {
                backgroundPaint.colorFilter = colorFilter
                barPaint.colorFilter = colorFilter
            }

            /**
             * Reported as translucent, since the rounded corners leave pixels uncovered.
             */
            override fun getOpacity() = PixelFormat.TRANSLUCENT

            private fun createBarRect(totalHeight: Int, index: Int) =
                Rect().apply {
                    left = 0;
                    right = barWidth;
                    /* Top and bottom. */
                    this.top = ((1 - getBarHeightFraction(index)) * totalHeight / 2).toInt()
                    // Bars are centred vertically: height 40 with fraction 0.5 gives top 10 and
                    // bottom 30.
                    this.bottom = totalHeight - this.top
                }


            /**
             * Heights repeat every seven bars, and index 0 is the tallest at full height.
             */
            private fun getBarHeightFraction(barIndex: Int) =
                when (barIndex % 7) {
                    0 -> 1f
                    1 -> 0.66f
                    2 -> 0.52f
                    3 -> 0.84f
                    4 -> 0.74f
                    5 -> 0.41f
                    else -> 0.33f
                }


        }
    }
}
