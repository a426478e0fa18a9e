/*
 * Drives the bottom bar of a topic detail screen. It chooses whether the status text or the book
 * and sign-up button group is visible, and how each is styled, from the state held in the data
 * helper. The owning FDFragment is attached on ON_CREATE and held weakly. After that, bindViews
 * must run to look up the views, updateState renders them, and unbindViews drops them. Clicks are
 * first reported through SensorsTracker and then posted on RxBus as IndexEvent or CountEvent,
 * keyed by the fragment's hashId. TopicToggleEvent messages from the bus update the booked flag
 * and restyle the book button in place.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.chat.ChatDateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.setFloatingButtonStyle
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.event.CountEvent
import com.dorveria.handshake.feature.maskedball.model.event.IndexEvent
import com.dorveria.handshake.feature.maskedball.model.event.TopicToggleEvent
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Until ON_CREATE delivers an FDFragment owner, every method that needs the fragment does nothing.
 * Until bindViews runs, every view update is skipped through the null-safe view fields.
 */
class MaskedBallDetailBottomBarHelper(
        private val dataHelper: MaskedBallDetailDataHelper,
        private val source: String?
) : LifecycleObserver {

    /**
     * Holds the book and sign-up buttons. It is hidden whenever statusView is made visible, and
     * shown only in the running state.
     */
    private var stateGroup: Group? = null

    private var statusView: TextView? = null

    private var bookButton: AppCompatTextView? = null

    private var signUpButton: TextView? = null

    @Transient
    private var fragmentRef: WeakReference<FDFragment>? = null

    private fun getFragment(): FDFragment? = fragmentRef?.get()

    /**
     * Tracks first, then posts a CountEvent carrying the fragment's hashId. With no fragment, only
     * the tracking happens.
     */
    private fun onSignUpClick() {
        trackSignUpClick()
        getFragment()?.let {
            RxBus.post(CountEvent(it.hashId))
        }
    }

    /**
     * The subscription is bound to the fragment lifecycle and registered with it, and errors go to
     * IgnoreThrowableAction. It needs fragmentRef to be set already, which is why onCreate calls
     * it after the assignment.
     */
    private fun observeBookingEvents() {
        getFragment()?.apply {
            addSubscription(bindToLifecycle(RxBus.observe(TopicToggleEvent::class.java))
                    .subscribe({ updateBookedState(it.topicId, it.flag) }, IgnoreThrowableAction()))
        }
    }

    private fun onBookClick() {
        trackBookClick()
        getFragment()?.let { RxBus.post(IndexEvent(it.hashId)) }
    }

    private fun trackSignUpClick() {
        val topicDetail = dataHelper.topicDetail
        // Every topic field is read null-safely, so a missing topicDetail still sends the event
        // with null topic values.
        SensorsTracker.trackPageClick(
                "我的局",
                HashMap<String, Any?>().apply {
                    put("from", source)
                    put("page_name", "局介绍")
                    put("page_type", null)
                    put("element_content", "立即报名")
                    put("topic_id", topicDetail?.id)
                    put("topic_name", topicDetail?.name)
                    put("start_time", topicDetail?.dateStarted)
                    put("topic_sort", topicDetail?.crowdType)
                    put("chat_duration", DurationUtils.toMinutes(topicDetail?.duration))
                }
        )
    }

    private fun trackBookClick() {
        SensorsTracker.trackPageClick(
                if (dataHelper.isGroup()) "局聚合页介绍" else "局介绍",
                HashMap<String, Any?>().apply {
                    put("element_content", if (dataHelper.isCancelling()) "取消预约" else "预约旁听")
                }
        )
    }

    private fun showStatusText(text: String) {
        statusView?.run {
            // A disabled view delivers no clicks, so a listener left on it by setConnectionEnabled
            // does not fire while a status text is shown.
            isEnabled = false
            typeface = Typeface.DEFAULT_BOLD
            setText(text)
        }
    }

    private fun showFinishedState() {
        stateGroup?.visibility = View.GONE
        statusView?.visibility = View.VISIBLE
        // A null or unlisted status leaves both views hidden, since the group was already hidden
        // above.
        when (dataHelper.getApplicationStatus()) {
            "canceled" -> showStatusText("报名已取消")
            "quit" -> showStatusText("已退出")
            "talking_over" -> showStatusText("连麦结束")
            else -> statusView?.visibility = View.GONE
        }
    }

    private fun showRunningState() {
        statusView?.visibility = View.GONE
        stateGroup?.visibility = View.VISIBLE
        setBookButtonState(dataHelper.isCancelling())
        // Sign-up is enabled only when applyStatus is exactly "running"; a null topicDetail
        // disables it.
        setSignUpEnabled(dataHelper.topicDetail?.applyStatus == "running")
    }

    private fun showConnectionState() {
        stateGroup?.visibility = View.GONE
        statusView?.visibility = View.VISIBLE
        val startTime = dataHelper.topicDetail?.dateStarted
        val applyStatus = dataHelper.topicDetail?.applyStatus
        // "running" gives an enabled status view and "close" a disabled one. Any other value,
        // including null, hides both views.
        when (applyStatus) {
            "running" -> setConnectionEnabled(true, startTime)
            "close" -> setConnectionEnabled(false, startTime)
            else -> statusView?.visibility = View.GONE
        }
    }

    /**
     * The cast leaves fragmentRef unchanged for owners that are not FDFragment, and
     * observeBookingEvents then does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        (owner as? FDFragment)?.let {
            fragmentRef = WeakReference<FDFragment>(it)
        }
        observeBookingEvents()
    }

    /**
     * Must run after onCreate, once the fragment's views exist. Only the book button gets its
     * click listener here; the sign-up and status views get theirs each time setSignUpEnabled or
     * setConnectionEnabled runs.
     */
    fun bindViews() {
        getFragment()?.let { fragment ->
            statusView = fragment.findView(R.id.tv_status)
            bookButton = fragment.findView<AppCompatTextView>(R.id.tv_book)?.apply {
                setOnClickListener(object : GKOnClickListener() {

                    override fun onViewClicked(viewId: Int, view: View?) {
                        onBookClick()
                    }
                })
            }
            signUpButton = fragment.findView(R.id.tv_signup)
            stateGroup = fragment.findView(R.id.group_state)
        }
    }

    private fun updateBookedState(topicId: String?, isBooked: Boolean) {
        // Events for other topics are ignored. The button is restyled only when the flag actually
        // changes, so a repeated event is a no-op.
        if (topicId == dataHelper.getTopicId()) {
            dataHelper.topicDetail?.apply {
                if (this.isBooked != isBooked) {
                    this.isBooked = isBooked
                    setBookButtonState(this.isBooked)
                }
            }
        }
    }

    private fun setBookButtonState(cancelling: Boolean) {
        bookButton?.apply {
            // The floating style gets the inverse of cancelling, while the label follows
            // cancelling directly.
            setFloatingButtonStyle(!cancelling)
            setText(if (cancelling) "取消预约" else "预约旁听")
        }
    }

    /**
     * Entry point for rendering: any value but true for isParlor hides the whole bar. Otherwise an
     * existing application takes precedence over the parlor check, and the connection state is the
     * fallback.
     */
    fun updateState(isParlor: Boolean?) {
        if (isParlor != true) {
            statusView?.visibility = View.GONE
            stateGroup?.visibility = View.GONE
            return
        }
        if (dataHelper.hasApplication()) {
            showFinishedState()
        } else if (dataHelper.isParlor()) {
            showRunningState()
        } else {
            showConnectionState()
        }
    }

    private fun setSignUpEnabled(isEnabled: Boolean) {
        signUpButton?.run {
            this.isEnabled = isEnabled
            typeface = Typeface.DEFAULT
            val text = if (isEnabled) "立即报名" else "报名结束"
            val highlightText = "\n" + "仅限5席连麦"
            val stateText = text + highlightText
            SpannableString(stateText).run {
                // Bold covers only the first line. Both labels have 4 characters, so the bold span
                // runs from 0 to 4.
                setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The second line is a newline plus six characters, so length - 6 marks exactly
                // those characters. They get size 10dp and, only when enabled, the green color,
                // while the newline stays unstyled.
                setSpan(AbsoluteSizeSpan(10, true), length - 6,
                        length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (isEnabled) {
                    setSpan(ForegroundColorSpan(ContextCompat.getColor(
                            signUpButton!!.context, R.color.color_19c066)), length - 6,
                            length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                signUpButton?.setText(this)
            }
            // Each call replaces the previous listener, and clicks arrive only while the view is
            // enabled.
            setOnClickListener(object : GKOnClickListener() {

                override fun onViewClicked(viewId: Int, view: View?) {
                    onSignUpClick()
                }
            })
        }
    }

    private fun setConnectionEnabled(isEnabled: Boolean, startTime: String?) {
        statusView?.run {
            this.isEnabled = isEnabled
            typeface = Typeface.DEFAULT
            val text = if (isEnabled) "立即报名" else "报名结束"
            // A null start time leaves just the label and two spaces; otherwise the formatted date
            // follows them.
            val highlightText = "连麦时间" + "  " + (startTime?.let { ChatDateFormatter.formatNotificationDate(it) }
                    ?: "")
            val stateText = text + "\n" + highlightText
            SpannableString(stateText).run {
                setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The offset comes from highlightText itself, so the small size covers the whole
                // second line whatever the date's length. For example, a 10-character date gives 4
                // + 2 + 10 = 16 styled characters.
                setSpan(AbsoluteSizeSpan(10, true), length - highlightText.length,
                        length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                statusView?.setText(this)
            }
            // Clicking the status view here counts as a sign-up click, both for tracking and for
            // the posted CountEvent.
            setOnClickListener(object : GKOnClickListener() {

                override fun onViewClicked(viewId: Int, view: View?) {
                    onSignUpClick()
                }
            })
        }
    }

    /**
     * Only the view references are dropped; the fragment reference and the bus subscription
     * remain. A toggle event arriving later still updates topicDetail, but the button update is
     * skipped.
     */
    fun unbindViews() {
        statusView = null
        signUpButton = null
        bookButton = null
        stateGroup = null
    }
}
