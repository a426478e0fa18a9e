/*
 * Shows a dialog that cannot be cancelled. It has a title passed in at creation and a button that
 * counts down from five seconds and then opens the app's notification settings. The title is
 * stored in the argument bundle by newInstance and read back in onCreateContent. onResume either
 * dismisses the dialog once notifications are enabled, as when the user returns from settings, or
 * starts the countdown once. The timer callbacks reach the button only through the nullable
 * actionButton, which clearViews empties, and onDestroyHook cancels the timer so settings are not
 * opened after destruction.
 */
package com.dorveria.handshake.feature.notification.view.dialogfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment

class OpenNotificationSettingsDialogFragment : RxDialogFragment() {

    private var countDownTimer: CountDownTimer? = null
    private var actionButton: TextView? = null
    /**
     * The button label is driven by this counter, not by millisUntilFinished; it starts at 5000 so
     * the first label reads 5.
     */
    private var remainingMillis = 5000L

    companion object Factory {
        fun newInstance(title: String): OpenNotificationSettingsDialogFragment {
            return OpenNotificationSettingsDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                }
            }
        }
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun clearViews() {
        super.clearViews()
        actionButton = null
    }

    override fun onResume() {
        super.onResume()
        if (AppNotificationHelper.isNotificationEnabled(activity) == true) {
            dismissAllowingStateLoss()
        } else if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(5000L, 100L) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // 每 100ms 回调一次，只在剩余时间为整秒时刷新按钮上的秒数
                    if (remainingMillis % 1000 == 0L) {
                        actionButton?.text = "去授权（${remainingMillis / 1000}）"
                    }
                    // Each tick takes 100 off, so ticks at 5000, 4900 … 4100 bring the counter to
                    // 4000, and the next tick shows 4.
                    remainingMillis -= 100L
                }

                @SuppressLint("SetTextI18n")
                override fun onFinish() {
                    remainingMillis = 0
                    actionButton?.text = "去授权（${remainingMillis / 1000}）"
                    AppNotificationHelper.openNotificationSettings(activity)
                    dismissAllowingStateLoss()
                }
            }
            countDownTimer?.start()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialogfragment_open_notification_settings
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // Back presses and outside touches cannot close the dialog, so it ends only through the
        // button, the timer finishing, or notifications becoming enabled.
        isCancelable = false
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(bundle: Bundle?) {

        (findViewById(R.id.detail_dialogfragment_open_notification_settings_text_view) as TextView?)?.also { textView ->
            textView.text = arguments?.getString("title")
        }

        actionButton = findViewById(R.id.action_dialogfragment_open_notification_settings_text_view) as TextView?
        actionButton?.also { textView ->
            textView.text = "去授权（${remainingMillis / 1000}）"
            textView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View) {
                    AppNotificationHelper.openNotificationSettings(activity)
                    dismissAllowingStateLoss()
                }
            })
        }
    }
}
