/*
 * Shows a time slot as a tinted panel: a large hour-minute text, a small label shown only for
 * topics whose durationType is "extended", and a fixed-size topic-type badge pinned to the top
 * end. Callers pass a TopicTimeSlot to setDate or setIndicatorDate. Both go through updateDate,
 * which switches the background tint between two color resources when the mode changes, fills the
 * three child views from the slot's topic, and copies the slot's selection flag into isSelected.
 * On API 21 the tint is also turned into a color filter by hand on each drawable state change,
 * using the color for the current state.
 */
package com.dorveria.handshake.feature.maskedball.view.customview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.Topic
import com.dorveria.handshake.feature.maskedball.model.TopicTimeSlot
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter.parseChatDateInfo

class MaskedBallTimeView : ConstraintLayout {

    /**
     * Holds either "default" or "indicator". It picks the background tint resource, and only
     * updateDate changes it, re-tinting when the value differs.
     */
    private var mode = "default"
    private var dateView: AppCompatTextView? = null
    private var longDurationView: AppCompatTextView? = null
    private var topicView: AppCompatTextView? = null

    constructor(context: Context) : super(context) {
        initialize(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(attrs)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // On API 21 the background tint is applied by hand for the current drawable state
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            refreshBackgroundTint()
        }
    }

    fun setDate(date: TopicTimeSlot?) {
        updateDate("default", date)
    }

    fun setIndicatorDate(date: TopicTimeSlot?) {
        updateDate("indicator", date)
    }

    /**
     * Runs from every constructor while mode is still "default", so the view starts with the
     * default tint resource until setIndicatorDate is called.
     */
    private fun initialize(attrs: AttributeSet?) {
        setBackgroundResource(R.drawable.time_bg)
        applyBackgroundTint()
        addChildViews(attrs)
    }

    private fun addChildViews(attrs: AttributeSet?) {
        // The three children are created once here; after that, updateDate only changes their
        // text, colors and visibility.
        dateView = createDateView(attrs).also { addView(it) }
        longDurationView = createLongDurationView().also { addView(it) }
        topicView = createTopicView().also { addView(it) }
    }

    private fun applyBackgroundTint() {
        val bgTintColorRes = getBgTintColorRes()
        val stateList = ContextCompat.getColorStateList(context, bgTintColorRes)
        ViewCompat.setBackgroundTintList(this, stateList)
    }

    private fun getBgTintColorRes(): Int {
        return if (isIndicatorMode()) {
            R.color.colorBFFFFFFF
        } else {
            R.color.colorFF0d0d10
        }
    }

    private fun isIndicatorMode(): Boolean {
        return mode == "indicator"
    }

    private fun createDateView(attrs: AttributeSet?): AppCompatTextView {
        // The attribute set given to this layout is also handed to the date text view, so text
        // attributes written on this view in XML are read by it.
        val target = AppCompatTextView(context, attrs)
        target.id = R.id.dateView
        target.includeFontPadding = false
        target.textSize = 15.4f
        target.typeface = Typeface.DEFAULT_BOLD
        target.setTextColor(ContextCompat.getColorStateList(target.context, R.color.colorFFffffff))
        // The date view and longDurationView constrain to
        // each other between the parent's top and bottom.
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        // The date's top goes to the parent and its bottom to the label, and the label's top goes
        // to the date's bottom. This forms a packed vertical chain that keeps the two texts
        // stacked together in the middle of the panel.
        layoutParams.bottomToTop = R.id.longDurationView
        layoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        layoutParams.marginStart = target.resources.getDimensionPixelOffset(R.dimen.unit20)
        target.layoutParams = layoutParams
        return target
    }

    private fun createLongDurationView(): AppCompatTextView {
        val target = AppCompatTextView(context)
        target.id = R.id.longDurationView
        target.includeFontPadding = false
        target.textSize = 8.6f
        target.typeface = Typeface.DEFAULT_BOLD
        target.setTextColor(ContextCompat.getColorStateList(target.context, R.color.masked_ball_long_duration_text))
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.startToStart = R.id.dateView
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToBottom = R.id.dateView
        target.layoutParams = layoutParams
        // Stays hidden until setLongDurationLabel finds an extended topic.
        target.visibility = View.GONE
        return target
    }

    private fun createTopicView(): AppCompatTextView {
        val target = AppCompatTextView(context)
        target.setBackgroundResource(R.drawable.topic_type_bg)
        // Starts with the non-private tint and text colors; setTopicType replaces both on each
        // update.
        ViewCompat.setBackgroundTintList(target, ContextCompat.getColorStateList(target.context, getTintColorRes(false)))
        target.includeFontPadding = false
        target.textSize = 8.6f
        target.typeface = Typeface.DEFAULT_BOLD
        target.setTextColor(ContextCompat.getColorStateList(target.context, getTextColorRes(false)))
        target.gravity = Gravity.CENTER
        // Width and height come from dimension resources, so label length does not change the
        // badge size. It gets no id because no other view constrains to it.
        val layoutParams = ConstraintLayout.LayoutParams(
                target.resources.getDimensionPixelOffset(R.dimen.unit54),
                target.resources.getDimensionPixelOffset(R.dimen.topic_type_height))
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        target.layoutParams = layoutParams
        return target
    }

    private fun updateDate(mode: String, timeSlot: TopicTimeSlot?) {
        // The tint list is rebuilt only on a mode change. Calling setDate twice in a row leaves
        // the tint alone, while setIndicatorDate after setDate swaps it to the indicator color
        // resource.
        if (this.mode != mode) {
            this.mode = mode
            applyBackgroundTint()
        }
        val topic = timeSlot?.topicTimeId
        setDateText(topic)
        setLongDurationLabel(topic)
        setTopicType(topic)
        // A null slot clears the selection. Changing isSelected changes the drawable state, which
        // on API 21 leads to refreshBackgroundTint through drawableStateChanged.
        isSelected = timeSlot?.isSelected ?: false
    }

    private fun setDateText(topic: Topic?) {
        val startTime = topic?.startTime
        // With no topic or no start time, the date view gets null text and shows nothing.
        val chatDateInfo = if (startTime != null) parseChatDateInfo(startTime) else null
        dateView?.text = chatDateInfo?.hourMinute
    }

    private fun setLongDurationLabel(topic: Topic?) {
        val longDurationView = longDurationView ?: return
        // For a null topic the let yields null, which is not equal to true, so the label is
        // hidden. Only durationType "extended" shows it, with its fixed text.
        longDurationView.visibility = if (topic?.let { isExtendedTopic(it) } == true) {
            longDurationView.text = "加长版"
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setTopicType(topic: Topic?) {
        // A null topic gets the non-private colors and leaves the badge text null.
        val isPrivateTopic = topic?.let { isPrivateTopic(it) } ?: false
        val topicView = topicView ?: return
        ViewCompat.setBackgroundTintList(topicView, ContextCompat.getColorStateList(topicView.context, getTintColorRes(isPrivateTopic)))
        topicView.setTextColor(ContextCompat.getColorStateList(topicView.context, getTextColorRes(isPrivateTopic)))
        topicView.text = topic?.let { getTopicLabel(it) }
    }

    private fun isPrivateTopic(topic: Topic): Boolean {
        return topic.visibility == "private"
    }

    private fun isExtendedTopic(topic: Topic): Boolean {
        return topic.durationType == "extended"
    }

    private fun getTintColorRes(isPrivate: Boolean): Int {
        return if (isPrivate) {
            R.color.colorFF252530
        } else {
            R.color.colorFF1E1E2A
        }
    }

    private fun getTextColorRes(isPrivate: Boolean): Int {
        return if (isPrivate) {
            R.color.colorFFA2A5B6
        } else {
            R.color.colorFF818692
        }
    }

    /**
     * Any visibility other than the three listed gives an empty label, so the badge keeps its
     * background but shows no text.
     */
    private fun getTopicLabel(topic: Topic): String {
        return when (topic.visibility) {
            "private" -> "私密"
            "audible" -> "可旁听"
            "open" -> "公开局"
            else -> ""
        }
    }

    /**
     * Copies the view's background tint list and tint mode into a TintState and returns early when
     * neither is set. Otherwise applyTint turns them into a color filter on the background
     * drawable.
     */
    private fun refreshBackgroundTint() {
        var tintState: TintState? = null
        val backgroundTintList = ViewCompat.getBackgroundTintList(this)
        if (backgroundTintList != null) {
            tintState = TintState()
            tintState.hasTintList = true
            tintState.tintList = backgroundTintList
        }
        val backgroundTintMode = ViewCompat.getBackgroundTintMode(this)
        if (backgroundTintMode != null) {
            if (tintState == null) {
                tintState = TintState()
            }
            tintState.hasTintMode = true
            tintState.tintMode = backgroundTintMode
        }
        if (tintState == null || !tintState.hasTintList && !tintState.hasTintMode) {
            return
        }
        applyTint(background, tintState)
    }

    private fun applyTint(drawable: Drawable, tintState: TintState) {
        // The filter is set only when mutate() returns this same drawable instance.
        if (drawable.mutate() === drawable) {
            if (tintState.hasTintList || tintState.hasTintMode) {
                val tintList = if (tintState.hasTintList) tintState.tintList else null
                // With a tint list but no tint mode, SRC_IN is used.
                val tintMode = if (tintState.hasTintMode) tintState.tintMode else PorterDuff.Mode.SRC_IN
                drawable.colorFilter = createTintFilter(tintList, tintMode)
            } else {
                drawable.clearColorFilter()
            }
            drawable.invalidateSelf()
        }
    }

    private fun createTintFilter(tint: ColorStateList?, tintMode: PorterDuff.Mode?): PorterDuffColorFilter? {
        var porterDuffColorFilter: PorterDuffColorFilter? = null
        if (tint != null && tintMode != null) {
            // The color is looked up for this view's current drawable state, with transparent as
            // the fallback. For example, a selected view whose list has a selected entry gets that
            // entry's color. With no tint list the result is null, and assigning null removes any
            // existing filter.
            porterDuffColorFilter = PorterDuffColorFilter(tint.getColorForState(drawableState, Color.TRANSPARENT), tintMode)
        }
        return porterDuffColorFilter
    }

    /**
     * Holds the tint list and tint mode, plus flags that tell which of them was found on the view.
     */
    private class TintState {
        internal var tintList: ColorStateList? = null
        internal var tintMode: PorterDuff.Mode? = null
        internal var hasTintMode: Boolean = false
        internal var hasTintList: Boolean = false
    }
}
