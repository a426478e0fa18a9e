/*
 * Renders one row in the user's list of masked-ball applications: dividers, a date block, the
 * time, status text with a talking animation, and a click that reports the chosen application.
 * updateView is the entry point and runs each binder in turn for the given item. The date block
 * switches between a single today label and a date-plus-weekday layout, based on the day label
 * that TimeFormatter parses from dateStarted. Status wording comes from MaskedBallStateHelper. The
 * exception is "talking", where the wording depends on whether ConferenceHelper's current
 * conference matches this item's channel and application. updateStatusText lets the owner refresh
 * only that wording.
 */
package com.dorveria.handshake.feature.me.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.RoomSessionInfo as ApplicationLite
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationChosenEvent
import com.dorveria.handshake.feature.maskedball.model.helper.DateItem
import com.dorveria.handshake.feature.maskedball.model.helper.MaskedBallStateHelper
import com.dorveria.handshake.feature.maskedball.model.helper.TimeFormatter

class PersonalCenterMyMaskedBallItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val topDivider: View? = itemView.findViewById(R.id.top_divider)
    private val bottomDivider: View? = itemView.findViewById(R.id.bottom_divider)

    private val todayDateView: TextView? = itemView.findViewById(R.id.today_text_view)
    private val dateView: TextView? = itemView.findViewById(R.id.date_text_view)
    private val weekdayView: TextView? = itemView.findViewById(R.id.weekday_text_view)
    private val iconView: ImageView? = itemView.findViewById(R.id.imageView)
    private val timeView: TextView? = itemView.findViewById(R.id.time_text_view)
    private val talkingAnimation: LottieAnimationView? =
        itemView.findViewById(R.id.talking_animation_view)
    private val statusView: TextView? = itemView.findViewById(R.id.status_text_view)

    init {
        // Points Lottie at the "calling/" assets folder for the animation's images; this is set
        // once because the holder is reused across items.
        talkingAnimation?.imageAssetsFolder = "calling/"
    }

    /**
     * A label equal to "今天" shows only todayDateView. Any other label shows the date, weekday and
     * icon and hides the today view.
     */
    private fun updateDateVisibility(dayLabel: String?) {
        val isToday = (dayLabel == "今天")
        if (isToday) {
            todayDateView?.visibility = View.VISIBLE
            dateView?.visibility = View.GONE
            weekdayView?.visibility = View.GONE
            iconView?.visibility = View.GONE
        } else {
            todayDateView?.visibility = View.GONE
            dateView?.visibility = View.VISIBLE
            weekdayView?.visibility = View.VISIBLE
            iconView?.visibility = View.VISIBLE
        }
    }

    private fun bindDate(item: ApplicationLite?) {
        // Only the texts are reset here. Visibility changes only when parsing succeeds, so a
        // failed parse keeps the layout from the previous bind.
        todayDateView?.text = null
        dateView?.text = null
        weekdayView?.text = null
        if (item != null) {
            val dateStarted = item.dateStarted
            // When the item is null or parsing returns null, the date views stay empty.
            val dateItem = TimeFormatter.parse(dateStarted, "M-d")
            if (dateItem != null) {
                updateDateVisibility(dateItem.dayLabel)
                bindDayLabels(dateItem)
            }
        }
    }

    /**
     * isFirst and isLast only toggle the dividers, and index is passed through unchanged to the
     * ApplicationChosenEvent posted on tap.
     */
    fun updateView(
        item: ApplicationLite?,
        index: Int,
        isFirst: Boolean,
        isLast: Boolean
    ) {
        // Captured once, so the click event reports the status as it was when bound, not as it is
        // at tap time.
        val status = item?.status

        // Dividers
        setDividers(isFirst, isLast)

        // Dates
        bindDate(item)

        // Time
        timeView?.text = item?.getTimeText()

        // Talking Animation
        updateTalkingAnimation(status)

        // Status Text
        bindState(item)

        // A fresh listener replaces the previous one on every call, so a recycled row posts this
        // item's id, status and index. A null item or id makes the tap post nothing.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                item?.id?.let {
                    EventBusHelper.post(ApplicationChosenEvent(it, status, index))
                }
            }
        })
    }

    private fun setDividers(isFirst: Boolean, isLast: Boolean) {
        // The first row shows the top divider and the last shows the bottom one; a single-row
        // list, where both are true, shows both.
        topDivider?.visibility = if (isFirst) View.VISIBLE else View.GONE
        bottomDivider?.visibility = if (isLast) View.VISIBLE else View.GONE
    }

    private fun bindDayLabels(item: DateItem) {
        // "明天" and "后天" are written literally into the weekday slot instead of item.weekday. "今天"
        // fills only todayDateView, matching the layout chosen by updateDateVisibility.
        when (item.dayLabel) {
            "今天" -> {
                todayDateView?.text = item.date
            }
            "明天" -> {
                weekdayView?.text = "明天"
                dateView?.text = item.date
            }
            "后天" -> {
                weekdayView?.text = "后天"
                dateView?.text = item.date
            }
            else -> {
                weekdayView?.text = item.weekday
                dateView?.text = item.date
            }
        }
    }

    private fun bindState(item: ApplicationLite?) {

        val status = item?.status

        // There are four branches. Talking uses the conference-match wording, confirmed may use
        // the accent colour, and signed uses the one-argument getStatusText. Anything else,
        // including a null status, uses the three-argument variant.
        if (status == "talking") {
            val text = getConferenceStatus(item?.channelId, item?.id)
            setStatusText(text, R.color.article_text_dark)
        } else if (status == "confirmed") {
            // Accent is used only when TimeFormatter reports the session as neither in progress
            // nor ended and isOnline is exactly true. For example, an online confirmed item that
            // has not started is accent, and the same item turns dark once it is in progress.
            val textColorRes = if (!TimeFormatter.isInProgress(item?.dateStarted, item?.startTime)
                && !TimeFormatter.isEnded(item?.dateStarted, item?.startTime)
                && item?.isOnline == true
            ) {
                R.color.colorAccent
            } else {
                R.color.article_text_dark
            }
            setStatusText(
                MaskedBallStateHelper.getConfirmedStatus(
                    status,
                    item?.isOnline,
                    item?.dateStarted,
                    item?.startTime
                ),
                textColorRes
            )
        } else if (status == "signed") {
            setStatusText(MaskedBallStateHelper.getStatusText(status), R.color.article_text_dark)
        } else {
            val text = MaskedBallStateHelper.getStatusText(status, item?.isOnline, item?.dateStarted)
            setStatusText(text, R.color.article_text_dark)
        }
    }

    private fun updateTalkingAnimation(status: String?) {
        // The animation plays whenever the status is talking; other statuses only hide the view.
        if (status == "talking") {
            talkingAnimation?.visibility = View.VISIBLE
            talkingAnimation?.playAnimation()
        } else {
            talkingAnimation?.visibility = View.GONE
        }
    }

    /**
     * textColor is a colour resource id, resolved through ResourceUtils against the item view's
     * context.
     */
    private fun setStatusText(
        text: String?,
        textColor: Int
    ) {
        statusView?.setTextColor(
            ResourceUtils.getColor(
                itemView.context,
                textColor
            )
        )
        statusView?.text = text
    }

    /**
     * Unlike bindState, this ignores the item's status: any item gets the conference-based wording
     * in the dark colour.
     */
    fun updateStatusText(item: ApplicationLite?) {
        statusView?.setTextColor(
            ResourceUtils.getColor(
                itemView.context,
                R.color.article_text_dark
            )
        )
        statusView?.text = getConferenceStatus(item?.channelId, item?.id)
    }


    private fun getConferenceStatus(channelId: String?, applicationId: String?): String {
        // Default wording unless a current conference exists whose channel and application both
        // equal this item's.
        var text = "连麦中请接入"
        // The conference is read on each call, so a row's wording changes only when updateView or
        // updateStatusText runs again, not when a conference starts or ends.
        val conference = ConferenceHelper.currentConference()
        if (conference != null
            && channelId == conference.channelId
            && applicationId == conference.applicationId
        ) {
            text = "连麦通话中"
        }
        return text
    }

}
