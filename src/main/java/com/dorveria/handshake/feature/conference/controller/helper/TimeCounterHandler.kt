/*
 * Counts call duration in whole seconds by posting itself a what=0 message every 1000 ms. Each
 * tick writes the formatted time into the current conference's callName and posts a
 * CallDurationUpdateEvent on RxBus. stop() cancels pending ticks and clears callName but keeps the
 * count, so a later start() continues from it.
 */
package com.dorveria.handshake.feature.conference.controller.helper

import android.os.Handler
import android.os.Message
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.CallDurationUpdateEvent
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class TimeCounterHandler : Handler() {
    private val shortDateFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
    private val longDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    private var elapsedSeconds = 0L

    init {
        // The seconds are formatted as a timestamp from the epoch, so UTC keeps the device's
        // time-zone offset out of the displayed duration.
        longDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        shortDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    val elapsed: Long
        get() = elapsedSeconds

    fun start() {
        sendEmptyMessageDelayed(0, 1000)
        ConferenceHelper.getCurrentConference()?.callName = formatTime(elapsedSeconds)
        RxBus.post(CallDurationUpdateEvent())
    }

    fun stop() {
        removeMessages(0)
        ConferenceHelper.getCurrentConference()?.callName = null
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == 0) {
            elapsedSeconds++
            ConferenceHelper.getCurrentConference()?.callName = formatTime(elapsedSeconds)
            RxBus.post(CallDurationUpdateEvent())
            sendEmptyMessageDelayed(0, 1000)
        } else {
            super.handleMessage(msg)
        }
    }

    private fun formatTime(timePassed: Long): String {
        // For example, 75 s gives "01:15" and 3725 s gives "01:02:05".
        return if (timePassed < 3600) {
            shortDateFormat.format(timePassed * 1000)
        } else {
            longDateFormat.format(timePassed * 1000)
        }
    }
}
