/*
 * Shows a screen for choosing when a party starts and then sends a request to start it. Arguments
 * are read before views are built, so the party name is ready when the name label is filled in.
 * The chosen time is held in one field that the setup code, the time picker callback and the start
 * button all share. A click on the button checks that time again and sends it to the server. On
 * success the screen posts a party-started event, records the click and closes itself.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventTracker
import com.dorveria.handshake.common.util.TimeUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession as AccountHelper
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.mentorflashtalkv2.api.PartyApi
import com.dorveria.handshake.model4.PartyDetail
import com.dorveria.handshake.mentorflashtalkv2.model.StartPartyBody
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorAction
import com.dorveria.handshake.module.parlor.model.event.PartyStartedEvent
import com.dorveria.handshake.analytics.SensorsTracker as TrackHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class MyParlorStartPartyFragment : FDFragment() {
    private var partyId: String? = null
    private var partyName: String? = null
    private var partyNameView: TextView? = null
    private var startButton: TextView? = null
    /**
     * Starts as 15 minutes from now with seconds zeroed, and changes only when a picked time
     * passes the check in setSelectedTime.
     */
    private var selectedTime: Date? = null
    private var timeView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_parlor_start_party
    }

    @SuppressLint("SetTextI18n")
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        partyNameView = findView<TextView>(R.id.text_view_name)
        partyNameView?.text = partyName
        startButton = findView<TextView>(R.id.text_view_start)
        // The time is checked again on click because a time that was valid when picked can fall
        // too close to now if the screen stays open.
        startButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val now = Calendar.getInstance()
                // Adding 14 minutes instead of 15 lets the default time pass. At 10:00:30 the
                // default is 10:15:00 and the limit is 10:14:30, so an immediate click sends the
                // request.
                now.add(Calendar.MINUTE, 14)
                if (selectedTime != null && selectedTime!!.after(now.time)) {
                    requestStartParty(formatFullDate(selectedTime!!))
                } else {
                    // The message says the start time must be at least 15 minutes after the
                    // current time.
                    showShortToast("开麦时间至少需要在当前时间之后15分钟")
                }
            }
        })
        timeView = findView<TextView>(R.id.text_view_time)
        //默认当前时间后15分钟
        val now = Calendar.getInstance()
        now.add(Calendar.MINUTE, 15)
        now.set(Calendar.SECOND, 0)
        selectedTime = now.time
        timeView?.text = formatDayLabel(now.time) + formatHourMinute(now.time)
        timeView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                showTimePicker()
            }
        })
    }

    private fun showTimePicker() {
        val defaultDate = Calendar.getInstance()
        // Kotlin's indexed set calls Calendar.set(year, month, day, hour, minute, second) with
        // seconds at 0. The lenient calendar carries an overflowing minute into the hour, so
        // minute 50 plus 15 becomes 05 of the next hour.
        defaultDate[TimeUtils.currentYear(), TimeUtils.currentMonth(), TimeUtils.currentDay(), TimeUtils.currentHour(), TimeUtils.currentMinute() + 15] = 0
        val startDate = Calendar.getInstance()
        startDate[TimeUtils.currentYear(), TimeUtils.currentMonth(), TimeUtils.currentDay(), TimeUtils.currentHour(), TimeUtils.currentMinute()] = 0
        val endDate = Calendar.getInstance()
        // The picker's range runs from now to the same time tomorrow, so a selection is never more
        // than one day ahead.
        endDate[TimeUtils.currentYear(), TimeUtils.currentMonth(), TimeUtils.currentDay() + 1, TimeUtils.currentHour(), TimeUtils.currentMinute()] = 0
        // The picker's own range starts at now, so setSelectedTime must still reject times under
        // the 15-minute lead.
        val picker = com.bigkoo.pickerview.builder.TimePickerBuilder(requireContext(), OnTimeSelectListener { date, v -> setSelectedTime(date) })
        picker.setTitleText("设定开麦时间")
        picker.setTitleColor(ContextCompat.getColor(requireContext(), R.color.text_normal))
        picker.setTitleSize(12)
        picker.setTitleBgColor(ContextCompat.getColor(requireContext(), R.color.background_floor))
        picker.setBgColor(ContextCompat.getColor(requireContext(), R.color.background_notice_tag))
        picker.setCancelColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
        picker.setSubmitColor(ContextCompat.getColor(requireContext(), R.color.text_normal))
        picker.setDividerColor(ContextCompat.getColor(requireContext(), R.color.text_normal))
        picker.setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.text_normal))
        picker.setContentTextSize(20)
        picker.setDate(defaultDate)
        picker.setRangDate(startDate, endDate)
        // Only the month, day, hour and minute wheels are shown, and year and seconds are hidden.
        picker.setType(booleanArrayOf(false, true, true, true, true, false))
        picker.setLabel("年", "月", "日", "时", "分", "秒")
        picker.setLineSpacingMultiplier(1.2f)
        picker.setTextXOffset(0, 0, 0, 40, 0, -40)
        picker.isCenterLabel(false)
        picker.build().show()
    }

    @SuppressLint("SetTextI18n")
    private fun setSelectedTime(date: Date) {
        val timeCalendar = Calendar.getInstance()
        // This uses the same 14-minute limit as the start button, with seconds zeroed so that a
        // picked time on a whole minute can pass.
        timeCalendar.add(Calendar.MINUTE, 14)
        timeCalendar.set(Calendar.SECOND, 0)
        if (date.after(timeCalendar.time)) {
            selectedTime = date
            timeView?.text = formatDayLabel(date) + formatHourMinute(date)
        } else {
            showShortToast("开麦时间至少需要在当前时间之后15分钟")
        }
    }

    private fun formatHourMinute(date: Date): String {
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * Only the day-of-month number is compared. If the date's day matches today it gets the
     * "today" prefix, if it matches tomorrow it gets the "tomorrow" prefix, and otherwise it gets
     * none. For example, a date on the 6th checked on the 5th gets "tomorrow".
     */
    private fun formatDayLabel(date: Date): String {
        val dayFormatter = SimpleDateFormat("d", Locale.getDefault())
        val day = dayFormatter.format(date)
        val calendar = Calendar.getInstance()
        val tomorrow = Calendar.getInstance()
        tomorrow.add(Calendar.DAY_OF_MONTH, 1)
        return if (calendar[Calendar.DAY_OF_MONTH].toString() == day) {
            "今天 "
        } else if (tomorrow[Calendar.DAY_OF_MONTH].toString() == day) {
            "明天 "
        } else {
            ""
        }
    }

    private fun formatFullDate(date: Date): String {
        // The Z pattern adds a numeric zone offset such as +0800, so the server receives the
        // device's local time together with its offset.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
        return formatter.format(date)
    }

    @SuppressLint("CheckResult")
    private fun requestStartParty(utcStartTime: String) {
        val body = StartPartyBody()
        body.setStartTime(utcStartTime)
        // The request runs on the IO scheduler set in createStartPartyRequest and its results come
        // back on the main thread. StartPartyAction handles each result and ErrorAction handles
        // failures. The completion step runs only after a success, so the screen closes only when
        // the request has succeeded.
        addSubscription(bindToLifecycle(this.createStartPartyRequest(body))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnCompleted(rx.functions.Action0 {
                    //点击事件
                    trackElementClick("发起")
                    finishFragment()
                })
                .subscribe(StartPartyAction, ErrorAction(this)))
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        partyName = getArguments()?.getString("party_name")
        // These keys must match the ones written in newInstance, or the fields stay null.
        partyId = getArguments()?.getString("pary_id")
        getArguments()?.getString("ower_id")
        // The page name is set before initTracker, which sends the page track.
        tracker.pageName = "发起聚会"
        initTracker()
    }

    private fun initTracker() {
        tracker.contentId = partyId
        tracker.contentName = partyName
        val user = AccountHelper.getCurrentUser()
        // The owner recorded here is the logged-in user's uid, not the owner argument.
        tracker.ownerId = user?.getUid()
        tracker.track()
    }

    private fun createStartPartyRequest(body: StartPartyBody): rx.Observable<PartyDetail> {
        return Mentorflashtalkv2NetManager.getInstance().create(PartyApi::class.java)
                .postStartParty(null, partyId, null, null, body).subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun trackElementClick(elementName: String) {
        val parameters = HashMap<String?, Any?>()
        parameters["element_content"] = elementName
        TrackHelper.trackClick(tracker, parameters)
    }

    /**
     * This handler ignores the returned detail and only posts an event so that other screens can
     * react to the started party.
     */
    private object StartPartyAction : rx.functions.Action1<PartyDetail?> {
        override fun call(partyDetail: PartyDetail?) {
            EventTracker.post(PartyStartedEvent())
        }
    }

    companion object {
        fun newInstance(name: String? = null, partyId: String? = null, ownerId: String? = null): MyParlorStartPartyFragment {
            val fragment = MyParlorStartPartyFragment()
            val arguments = Bundle()
            arguments.putString("party_name", name)
            arguments.putString("pary_id", partyId)
            arguments.putString("ower_id", ownerId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
