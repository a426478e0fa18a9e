/*
 * Shows a party application card with a live countdown, the start time and buttons for the rules
 * page, cancelling and signing in. updateView is the entry point: it binds the static text, then
 * bindSignIn may start a one-second CountDownTimer. Each tick rewrites signDateView, toggles
 * cancelView and posts NoticeSignInEvent. The timer is kept in countDownTimer and cancelled before
 * a new one starts, or when the room no longer qualifies, so a recycled holder never drives two
 * countdowns. User actions leave as RxBus events tagged with itemId or the room id.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.setTopicType
import com.dorveria.handshake.feature.maskedball.model.event.ApplicationIdRequest
import com.dorveria.handshake.feature.maskedball.model.event.CancelJoinPartyEvent
import com.dorveria.handshake.feature.maskedball.model.event.NoticeSignInEvent
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.EventDetail
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import rx.functions.Action1

/**
 * itemId travels in CancelJoinPartyEvent and NoticeSignInEvent so listeners can tell which item
 * sent them.
 */
class ApplicationInfoViewHolder(itemView: View, private val itemId: Int) : BaseViewHolder(itemView) {

    private val dateView: TextView = findViewById(R.id.tv_date)
    private val tagView: TextView = findViewById(R.id.tv_tag)
    private val playView: TextView = findViewById(R.id.text_view_play)
    private val signDateView: TextView = findViewById(R.id.tv_sign_date)
    private val startDateView: TextView = findViewById(R.id.start_date_text_view)
    private val cancelView: TextView = findViewById(R.id.tv_cancel)
    private val signInLayout: View = findViewById(R.id.ll_sign_in)
    /**
     * Kept across binds so a later bind can cancel the countdown started by an earlier one.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Listeners are recreated on every call so their closures see the current room. A null room
     * still binds: the dates get the "--" fallback passed to DateFormatter, and sign-in posts a
     * null id.
     */
    fun updateView(room: ChatRoomDetail?) {
        bindTagText(room?.topic)
        bindSignIn(room)
        // This is only the first value; while a countdown runs, onTick overwrites it every second.
        signDateView.text = formatSignDate(room)
        startDateView.text = "${formatStartTime(room)}连麦"

        playView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                trackIntro()
                val url = "https://${host()}webview/rule?theme=dark"
                BrowserFragment.newInstance(url, isDarkTheme = true).postShowEvent()
            }
        })
        cancelView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val builder = BuilderDialogFragment.Builder()
                builder.title = "你确定要取消报名吗？"
                builder.confirmText = "确定"
                builder.subtitle = "再想想"
                // CancelJoinPartyEvent is posted only when the dialog's cancel-button stream emits
                // false; true does nothing and errors are swallowed by IgnoreThrowableAction.
                builder.build().bindCancelButton().subscribe(Action1<Boolean> {
                    if (it == false) {
                        RxBus.post(CancelJoinPartyEvent(itemId))
                    }
                }, IgnoreThrowableAction())
            }
        })
        signInLayout.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                RxBus.post(ApplicationIdRequest(room?.id))
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindSignIn(room: ChatRoomDetail?) {
        // The countdown runs only for rooms that are "signed", or "confirmed" with userRandomStatus true; any
        // other room, including null, stops any earlier countdown and hides the date view.
        if (!isConfirmedOrSigned(room)) {
            countDownTimer?.cancel()
            dateView.visibility = View.INVISIBLE
            return
        }
        dateView.visibility = View.VISIBLE
        startCountdown(computeRemainingMillis(room?.topic), room)
    }

    private fun bindTagText(event: EventDetail?) {
        tagView.setTopicType(event?.crowdType)
    }

    private fun formatSignDate(room: ChatRoomDetail?): String? {
        // Differs from formatStartTime only by the extra -10 * 60 * 1000L argument, a negative
        // ten-minute offset handed to DateFormatter.
        return DateFormatter.formatDate(room?.topic?.dateStarted, "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "HH:mm", "--", -10 * 60 * 1000L)
    }

    private fun formatStartTime(room: ChatRoomDetail?): String? {
        return DateFormatter.formatDate(room?.topic?.dateStarted, "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "HH:mm", "--")
    }

    private fun trackIntro() {
        val params = HashMap<String, Any?>()
        params["element_content"] = "连麦怎么玩"
        params["page_type"] = "confirmed"
        SensorsTracker.trackPageClick("局介绍", params)
    }

    private fun startCountdown(totalTime: Long?, room: ChatRoomDetail?) {
        // Cancels the earlier timer even when totalTime is null, so a room whose start time fails
        // to parse shows no stale countdown.
        countDownTimer?.cancel()
        totalTime?.apply {
            countDownTimer = object : CountDownTimer(this, 1000) {
                override fun onFinish() {
                    countDownTimer?.cancel()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // With more than ten minutes left, the sign date is shown with the time left
                    // until the ten-minute mark; for example, 25 minutes left gives 15 minutes to
                    // formatDuration. Inside the last ten minutes, cancelView shows only while
                    // more than one minute remains.
                    if (millisUntilFinished > (10 * 60 * 1000)) {
                        this@ApplicationInfoViewHolder.signDateView.text = "${formatSignDate(room)} " +
                                "(${formatDuration(millisUntilFinished - 600 * 1000)})"
                    } else {
                        this@ApplicationInfoViewHolder.signDateView.text = "现在"
                        if (millisUntilFinished > 1 * 60 * 1000) {
                            this@ApplicationInfoViewHolder.cancelView.visibility = View.VISIBLE
                        } else {
                            this@ApplicationInfoViewHolder.cancelView.visibility = View.GONE
                        }
                    }
                    // Posted on every tick, in both branches, so listeners get the remaining
                    // milliseconds once a second.
                    RxBus.post(NoticeSignInEvent(itemId, millisUntilFinished))
                }
            }.start()
        }
    }

    /**
     * Builds hours, then minutes, and adds seconds only when the whole span is under a minute. For
     * 3,900,000 ms: s = 3900, h = 1, m = 5, giving an hour part and a minute part. For 7,200,000
     * ms: h = 2, m = 0, giving only the hour part with its suffix. Leftover seconds past whole
     * minutes are dropped.
     */
    private fun formatDuration(millis: Long): String {
        val s = millis / 1000
        val h = s / 3600
        val m = s % 3600 / 60
        val sb = StringBuilder()
        sb.append(if (h == 0L) "" else if (m == 0L) "${h}小时之后" else "${h}小时")
        sb.append(if (m == 0L) "" else "${m}分之后")
        sb.append(if (s < 60) "${s}秒之后" else "")
        return sb.toString()
    }

    /**
     * Returns the start time minus now, in milliseconds, which is negative once the start has
     * passed. Returns null when dateStarted is missing or does not match the offset pattern.
     */
    private fun computeRemainingMillis(event: EventDetail?): Long? {
        return event?.dateStarted?.let {
            try {
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(it)
                date?.time?.minus(System.currentTimeMillis())
            } catch (e: ParseException) {
                null
            }
        }
    }

    private fun host(): String {
        return "party.example/"
    }

    private fun isConfirmedOrSigned(room: ChatRoomDetail?): Boolean {
        // userRandomStatus is compared with true, so a null value counts as false.
        return room != null && ((room.status == "confirmed" && room.userRandomStatus == true) || room.status == "signed")
    }
}
