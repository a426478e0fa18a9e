/*
 * Shows a mm:ss countdown to the start time in flashTalkInfo. The countdown appears only while the
 * user is logged in and the apply status is "signed", and the layout is hidden otherwise or when
 * the countdown ends. Each resume re-evaluates visibility and restarts the timer from a freshly
 * computed remaining time. Destroy cancels the timer and drops the view references.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.model5.ApplyDetail
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class FreshVillageTimeHelper : LifecycleObserver {
    private lateinit var weakReference: WeakReference<FDFragment?>
    private var time: TextView? = null
    private var layout: LinearLayout? = null
    /**
     * UTC keeps the device zone from shifting a duration formatted as a clock time, so 125000 ms
     * reads 02:05.
     */
    private val format = SimpleDateFormat("mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    private var countDownTimer: CountDownTimer? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        updateVisibility()
    }

    private var flashTalkInfo: ApplyDetail? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        val fragment = owner as? FDFragment
        weakReference = WeakReference(fragment)
    }

    private fun getRemainTime(): Long? {
        return flashTalkInfo?.dateStarted?.let {
            try {
                // The ZZZZZ pattern expects an offset such as +08:00, and an unparsable start time
                // yields null, so no countdown starts.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(it)
            } catch (e: ParseException) {
                null
            }
        }?.let {
            // The result is negative once the start time has passed.
            it.time - System.currentTimeMillis()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelTimer()
        clearViews()
    }

    private fun startCountdown(remainTime: Long?) {
        // Cancelling first keeps repeated resumes from stacking timers, even when no new time is
        // available.
        countDownTimer?.cancel()
        val time = remainTime ?: return
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished > 0) {
                    this@FreshVillageTimeHelper.time?.text = format.format(millisUntilFinished)
                } else {
                    // Hides the layout on a tick that arrives with no time left.
                    layout?.visibility = View.GONE
                }
            }

            override fun onFinish() {
                layout?.visibility = View.GONE
            }
        }.apply { start() }
    }

    private fun clearViews() {
        layout = null
        time = null
    }

    private fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun updateVisibility() {
        if (UserSession.isLoggedIn()
                && flashTalkInfo?.apply != null
                && flashTalkInfo?.apply?.status == "signed") {
            layout?.visibility = View.VISIBLE
            startCountdown(getRemainTime())
        } else {
            layout?.visibility = View.GONE
        }
    }

    companion object;
}
