/*
 * Drives the registration bottom bar of a masked-ball group detail screen from the state held by
 * MaskedBallGroupDetailDataHelper. The helper looks up its child views from rootView once, when it
 * is built. Callers pass the user-info flag to updateButtons. That method either shows the
 * register bar, with an active or disabled style, or replaces the bar with a status hint. The
 * registered flag set through setRegistered is read only when the bar is clicked. clearViews drops
 * view references, so later calls skip those views through their safe calls.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.core.topic.model.ProfileSource
import com.dorveria.handshake.modules.profile.router.ProfileRouter as ProfileTracker
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.analytics.DurationUtils as DurationFormatter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.feature.maskedball.model.datahelper.MaskedBallGroupDetailDataHelper
import com.dorveria.handshake.feature.maskedball.model.format.TimeFormatter

class MaskedBallGroupDetailBottomBarHelper(
        private val dataHelper: MaskedBallGroupDetailDataHelper?,
        private val rootView: View?,
        private val from: String?,
        private val groupId: Int
) {

    /**
     * Looked up once at construction; when rootView is null every view stays null and each later
     * update on it is skipped.
     */
    private var bottomBar: View? = rootView?.findViewById(R.id.bottomBar)
    private var statusText: TextView? = rootView?.findViewById(R.id.statusText)
    private var timeText: TextView? = rootView?.findViewById(R.id.timeText)
    private var registerButton: View? = rootView?.findViewById(R.id.registerButton)
    private var hintText: TextView? = rootView?.findViewById(R.id.hintText)
    private var extraText: TextView? = rootView?.findViewById(R.id.extraText)

    /**
     * Read inside the click listener at click time, so setRegistered takes effect without
     * rebuilding the listener.
     */
    private var registered = false

    fun setRegistered(registered: Boolean) {
        this.registered = registered
    }

    /**
     * For example, true gives the button background, theme_black text and "立即报名", while false
     * gives the disabled background, grey_667 text and "报名结束"; the time line formats startTime, or
     * an empty string when it is null.
     */
    private fun updateRegisterStyle(registering: Boolean) {
        bottomBar?.visibility = View.VISIBLE
        val statusBackground = if (registering) R.drawable.bottombar_button_background else R.drawable.bottom_bar_disabled_background
        bottomBar?.setBackgroundResource(statusBackground)
        timeText?.text = "连麦时间  ${TimeFormatter.format(dataHelper?.roomState?.startTime.orEmpty())}"
        val statusTextColorRes = if (registering) R.color.theme_black else R.color.grey_667
        val timeTextColorRes = if (registering) R.color.theme_black else R.color.grey_667
        statusText?.setTextColor(ResourceUtils.getColor(rootView?.context!!, statusTextColorRes))
        statusText?.text = if (registering) "立即报名" else "报名结束"
        timeText?.setTextColor(ResourceUtils.getColor(rootView?.context!!, timeTextColorRes))
    }

    /**
     * A null hasUserInfo is treated like false and hides the register button.
     */
    fun updateButtons(hasUserInfo: Boolean?) {
        if (hasUserInfo != true) {
            registerButton?.visibility = View.GONE
        } else {
            // Clears any listener left on the button before the state is evaluated again.
            registerButton?.setOnClickListener(null)
            dataHelper?.run {
                if (isNotApplied()) {
                    val roomStatus = roomState?.status
                    // A "close" room still shows the button, but updateButtonState("close") sets
                    // visible to false, so the bar is drawn disabled and its click does nothing.
                    registerButton?.visibility = if (roomStatus == "running" || roomStatus == "close") View.VISIBLE else View.GONE
                    updateButtonState(roomStatus)
                } else {
                    registerButton?.visibility = View.VISIBLE
                    // Any other application status, including null, hides the button and leaves
                    // the bar and hint as they were.
                    when (applicationDetail?.status) {
                        "quit" -> showHint("已退出")
                        "canceled" -> showHint("报名已取消")
                        "talking_over" -> showHint("连麦结束")
                        else -> registerButton?.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun updateButtonState(roomStatus: String?) {
        // Captured by the listener below, so a later room status change only applies after
        // updateButtons runs again.
        val visible = roomStatus == "running"
        extraText?.visibility = View.GONE
        hintText?.visibility = View.GONE
        updateRegisterStyle(visible)
        // Sends the analytics event each time the bar state is refreshed, not when the bar is
        // tapped.
        trackRegisterClick(bottomBar)
        bottomBar?.setOnClickListener(object : GKOnClickListener() {
            override fun onGkClick(viewId: Int, view: View?) {
                // Routes only when requireLogin returns true, the user is not yet registered and
                // the room was running when the listener was set.
                if (FeatureSwitch.requireLogin("login_source_masked_ball_detail_fragment") && !registered && visible) {
                    ProfileTracker
                            .track(dataHelper?.userInfo,
                                    ProfileSource(
                                            topicId = dataHelper?.roomState?.topicId,
                                            topicName = dataHelper?.roomState?.topicName,
                                            startTime = dataHelper?.roomState?.startTime,
                                            duration = dataHelper?.roomState?.duration,
                                            groupId = groupId
                                    )
                            )
                }

            }
        })
    }

    /**
     * Sends an event on the "我的局" channel that carries the room's topic, start time and sort
     * fields, plus the duration formatted by DurationFormatter.
     */
    private fun trackRegisterClick(view: View?) {
        AnalyticsTracker.track(
                view, "我的局",
                hashMapOf(
                        "from" to from,
                        "page_name" to "局聚合介绍",
                        "page_type" to null,
                        "element_content" to "立即报名",
                        "topic_id" to dataHelper?.roomState?.topicId,
                        "topic_name" to dataHelper?.roomState?.topicName,
                        "start_time" to dataHelper?.roomState?.startTime,
                        "topic_sort" to dataHelper?.roomState?.topicSort,
                        "chat_duration" to DurationFormatter.format(dataHelper?.roomState?.duration)
                )
        )
    }

    /**
     * The hint replaces the register bar, so the bar and the extra text are hidden while the hint
     * is shown.
     */
    private fun showHint(hintText: String?) {
        extraText?.visibility = View.GONE
        this.hintText?.visibility = View.VISIBLE
        this.hintText?.text = hintText
        bottomBar?.visibility = View.GONE
    }

    /**
     * Only these four views are released; statusText and timeText keep their references.
     */
    fun clearViews() {
        registerButton = null
        bottomBar = null
        this.extraText = null
        hintText = null
    }

}
