/*
 * Asks for calendar permission inside an ApplicationDetailFragment2 host and reports the outcome
 * to it. On a first visit, a 5-second countdown on the grant button starts after 300 ms and then
 * requests automatically. Tapping grant requests at once. Once the
 * "had_requested_calendar_permission" preference is set, there is no countdown and the skip button
 * shows. Grant then opens the app settings, and onResume picks up a permission granted there. A
 * grant calls the host's setupCloseButton and resolveNextStep; denial or skip only calls
 * resolveNextStep.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.calendar.CalendarEventHelper
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.util2.AppSettingsNavigator
import com.dorveria.handshake.feature.maskedball.model.chat.CountdownFormatter
import com.dorveria.handshake.feature.maskedball.model.chat.InviteMessageBuilder
import androidx.core.text.HtmlCompat
import rx.functions.Action1

class RequestCalendarPermissionFragment : AvatarBaseFragment() {

    companion object {

        /**
         * The start date may be null; bindStartDate then builds the message from an empty
         * countdown text.
         */
        fun newInstance(startDate: String?): RequestCalendarPermissionFragment {
            val fragment = RequestCalendarPermissionFragment()
            val args = Bundle()
            args.putString("param_start_date", startDate)
            fragment.setArguments(args)
            return fragment
        }
    }

    private var startDate: String? = null
    private var dateView: TextView? = null
    private var grantView: TextView? = null
    private var skipView: TextView? = null
    /**
     * True only while the preference flag is unset. It decides whether the countdown runs, whether
     * skip is hidden, and whether grant asks the system or opens settings.
     */
    private var shouldRequest: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the delayed startCountdown post; clearViews and the grant click remove it.
     */
    private val handler = Handler()

    /**
     * Only asks the parent to resolve its next step; no button is touched here.
     */
    private fun setupBackButton() {
        refreshParentFragment()
    }

    private fun notifyParentGranted() {
        // Does nothing when the fragment is not hosted by ApplicationDetailFragment2.
        val parentFragment = parentFragment as? ApplicationDetailFragment2 ?: return
        parentFragment.setupCloseButton()
        parentFragment.resolveNextStep()
    }

    private fun bindStartDate() {
        val dateView = findView(R.id.date_view) as TextView?
        this.dateView = dateView
        if (dateView != null) {
            val textColor = ContextCompat.getColor(requireContext(), R.color.text_primary)
            dateView.setTextColor(textColor)
            dateView.setTypeface(Typeface.DEFAULT_BOLD)
            val countdownText = startDate?.let { CountdownFormatter.sinceStartText(it) } ?: ""
            val rawRawMessage = InviteMessageBuilder.buildCountdownMessage(requireContext(), countdownText)
            // The built message is parsed as HTML in legacy mode before display.
            this.dateView?.text = HtmlCompat.fromHtml(rawRawMessage, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    private fun requestCalendarPermission() {
        // Returns early if the fragment is detached.
        if (context == null) {
            return
        }
        // On API 23 and above the runtime permission is checked. Below that, only the presence of
        // a calendar account is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermission()
        } else {
            requestLegacyPermission()
        }
        // The flag is written right after the request is dispatched, before any async result
        // arrives. Later instances therefore read shouldRequest as false.
        if (shouldRequest) {
            PrefsStore.putBoolean("had_requested_calendar_permission", true)
        }
    }

    private fun requestRuntimePermission() {
        val context = context ?: return
        if (CalendarEventHelper.hasCalendarPermission(context)) {
            notifyParentGranted()
            return
        }
        if (shouldRequest) {
            // The result arrives asynchronously; false or null moves the host on without its close
            // button. Errors are ignored.
            CalendarEventHelper.requestCalendarPermission(context)
                    .subscribe(Action1<Boolean> { granted ->
                        if (granted == true) {
                            notifyParentGranted()
                        } else {
                            setupBackButton()
                        }
                    }, IgnoreThrowableAction())
        } else {
            // After a prior request, the user is sent to system settings instead. onResume notices
            // a grant made there.
            AppSettingsNavigator.openAppSettings(context)
        }
    }

    private fun requestLegacyPermission() {
        val context = context ?: return
        if (CalendarEventHelper.hasCalendarAccount(context)) {
            notifyParentGranted()
            return
        }
        // A first-time user with no calendar account simply moves on; a repeat user is sent to
        // settings.
        if (shouldRequest) {
            setupBackButton()
        } else {
            AppSettingsNavigator.openAppSettings(context)
        }
    }

    private fun setCountdownLabel(seconds: Int) {
        grantView?.let { view ->
            if (seconds > 0) {
                view.typeface = Typeface.DEFAULT
                val string = SpannableString("授权 (" + seconds + ")")
                string.setSpan(StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                string.setSpan(AbsoluteSizeSpan(14, true), 3, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.text = string
            } else {
                // Zero or less shows the bare label in bold with no counter.
                view.typeface = Typeface.DEFAULT_BOLD
                view.text = "授权"
            }
        }
    }

    private fun refreshParentFragment() {
        (parentFragment as? ApplicationDetailFragment2)?.resolveNextStep()
    }

    private fun startCountdown() {
        // Repeat visitors get no auto-request countdown.
        if (!shouldRequest) return
        setCountdownLabel(5)
        // Runs for 5000 ms with 1000 ms ticks. Integer division truncates, so a tick at 4999 ms
        // shows 4; the initial label of 5 is set just above.
        val countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                setCountdownLabel((millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                setCountdownLabel(0)
                // When the countdown ends, the permission is requested without a tap.
                requestCalendarPermission()
            }
        }
        // Kept so the grant click, skip click and clearViews can cancel it.
        this.countDownTimer = countDownTimer
        countDownTimer.start()
    }

    override fun onResume() {
        super.onResume()
        val context = context ?: return
        // Re-checked on each resume so a grant made in app settings advances the host. This is
        // limited to API 23+, the same as the runtime path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                CalendarEventHelper.hasCalendarPermission(context)) {
            notifyParentGranted()
        }
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // Inverts the stored flag: a missing or false value means this is the first request.
        shouldRequest = !PrefsStore.getBoolean("had_requested_calendar_permission")
        startDate = arguments?.getString("param_start_date")
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        // Inside ApplicationDetailFragment2 the host's bar is the one bar.
        toolbar?.visibility = View.GONE; setDividerVisibility(View.GONE)
        (parentFragment as? ChatRoleHostFragment)?.updateTitle(getString(R.string.format_date_start_reminder_title))
        bindStartDate()
        grantView = findView(R.id.grant_view) as TextView?
        setCountdownLabel(0)
        // Cancels both the pending delayed start and a running timer, so the request is not made
        // twice.
        grantView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                handler.removeCallbacksAndMessages(null)
                countDownTimer?.cancel()
                setCountdownLabel(0)
                requestCalendarPermission()
            }
        })
        skipView = findView(R.id.skip_view) as TextView?
        skipView?.visibility = if (shouldRequest) View.GONE else View.VISIBLE
        // Skip is visible only when shouldRequest is false, and then startCountdown returns at
        // once. Cancelling the timer here is enough.
        skipView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                countDownTimer?.cancel()
                refreshParentFragment()
            }
        })
        // The countdown starts 300 ms after the views are set up.
        handler.postDelayed({ startCountdown() }, 300)
    }

    /**
     * Pending posts and the timer are stopped before views are cleared, so no callback touches a
     * cleared grant view.
     */
    override fun clearViews() {
        handler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        countDownTimer = null
        super.clearViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_request_calendar_permission
    }
}
