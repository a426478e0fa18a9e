/*
 * Counts call duration in whole seconds by re-posting a message to itself every 1000 ms. Each tick
 * increments elapsedSeconds, writes the formatted time into the current call's hxConferenceId, and
 * posts a CallDurationUpdatedEvent on RxBus so listeners can refresh. start begins the loop
 * without resetting the counter, and stop cancels pending ticks and clears the stored string.
 */
package com.dorveria.handshake.feature.call.controller

import android.os.Handler
import android.os.Message
import com.dorveria.handshake.component.call.model.event.CallDurationUpdatedEvent
import com.dorveria.handshake.common.model.bus.RxBus
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * 通话时常计算器
 *
 */
class CallTimerHandler : Handler() {

    private val longDateFormat: DateFormat =
        SimpleDateFormat(
            "HH:mm:ss",
            Locale.getDefault()
        )

    private val shortDateFormat: DateFormat =
        SimpleDateFormat(
            "mm:ss",
            Locale.getDefault()
        )

    var elapsedSeconds: Long = 0
        private set

    init {
        // UTC keeps the formatters from adding the device's offset, so a millisecond count formats
        // as an elapsed duration rather than a clock time.
        longDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        shortDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    fun start() {
        sendEmptyMessageDelayed(0, 1000)
        CallConferenceHelper.getCurrentCall()?.hxConferenceId = formatTime(elapsedSeconds)
        RxBus.post(CallDurationUpdatedEvent())
    }

    fun stop() {
        removeMessages(0)
        CallConferenceHelper.getCurrentCall()?.hxConferenceId = null
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                elapsedSeconds++
                CallConferenceHelper.getCurrentCall()?.hxConferenceId = formatTime(elapsedSeconds)
                RxBus.post(CallDurationUpdatedEvent())
                sendEmptyMessageDelayed(0, 1000)
            }
            else -> {
                super.handleMessage(msg)
            }
        }
    }

    /**
     * For example, 75 seconds is under 3600, so 75000 ms formats as "01:15", while 3725 seconds
     * uses the long pattern and gives "01:02:05".
     */
    private fun formatTime(seconds: Long): String {
        return if (seconds < 60 * 60) {
            shortDateFormat.format(seconds * 1000)
        } else {
            longDateFormat.format(seconds * 1000)
        }
    }

}
