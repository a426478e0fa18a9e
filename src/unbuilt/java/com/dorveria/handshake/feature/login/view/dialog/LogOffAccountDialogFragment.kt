/*
 * Confirms account deletion and sends the log-off request. create2 stores the double-account flag
 * and temporary token in the arguments, and readArguments restores them. Ticking the agree box
 * enables the confirm button. Confirm builds a Retrofit call whose headers depend on those values.
 * The call runs on an IO thread and its result is handled on the main thread. One subscription
 * field holds the pending request, and it is cancelled before a new request and when the fragment
 * is destroyed.
 */
package com.dorveria.handshake.feature.login.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.feature.common.model.helper.UserSession as CurrentUserHolder
import com.dorveria.handshake.resource.holder.ResIdHolder as GoHomeEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.mentorauthv1.Mentorauthv1NetManager
import com.dorveria.handshake.mentorauthv1.api.MentorAuthApi
import com.dorveria.handshake.mentorauthv1.model.LogOffResult
import java.util.HashMap

/**
 * Asks for confirmation before deleting the account. The agree checkbox toggles whether the
 * confirm button is enabled.
 */
class LogOffAccountDialogFragment : ZHBaseDialogFragment() {

    private var isDoubleAccount: Boolean = false

    private var tempToken: String? = null

    private var agreeCheckBox: CheckBox? = null

    private var cancelButton: TextView? = null

    private var confirmButton: TextView? = null

    private var logOffSubscription: rx.Subscription? = null

    /**
     * One listener serves both buttons and dispatches on the view id. Clicks from any other id do
     * nothing.
     */
    private val gkOnClickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            when (viewId) {
                R.id.cancel_text_view -> {
                    this@LogOffAccountDialogFragment.dismiss()
                }
                R.id.confirm_text_view -> {
                    requestLogOff()
                }
            }
        }
    }

    /**
     * The call is created anew on each confirm, with null as the only argument to logOffAccount.
     * subscribeOn keeps the network work off the main thread.
     */
    private fun createLogOffObservable(): rx.Observable<LogOffResult> {
        return Mentorauthv1NetManager
            .getInstance()
            .getRetrofit(buildAuthHeaders())
            .create(MentorAuthApi::class.java)
            .logOffAccount(null)
            .subscribeOn(rx.schedulers.Schedulers.io())
    }

    /**
     * Only the double-account case sends an explicit Authorization header built from tempToken;
     * otherwise null is passed to getRetrofit.
     */
    private fun buildAuthHeaders(): HashMap<String, String>? {
        var authHeaders: HashMap<String, String>? = null
        // For example, isDoubleAccount true with tempToken "abc" gives a one-entry map
        // {Authorization: "JWT abc"}.
        if(isDoubleAccount){
            authHeaders = HashMap(1)
            authHeaders["Authorization"] = "JWT $tempToken"
        }
        return authHeaders
    }

    private fun showLogOffSuccess() {
        // This runs only in the success handler, so local logout and the jump home happen only
        // after the server accepts the request.
        showToast("您的账号已注销")
        CurrentUserHolder.logout()
        EventBus.post(GoHomeEvent())
    }

    private fun requestLogOff() {
        // Cancelling the previous subscription means repeated taps leave only the latest request's
        // callbacks live.
        logOffSubscription?.unsubscribe()
        // observeOn moves the toast, logout and dismiss onto the main thread. doOnCompleted runs
        // after the success handler, so the dialog closes only after success. On error, completion
        // never fires, ErrorHandler2 receives the failure and the dialog stays open.
        logOffSubscription = createLogOffObservable()
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .doOnCompleted(rx.functions.Action0 {
                this@LogOffAccountDialogFragment.dismiss()
            })
            .subscribe(rx.functions.Action1<LogOffResult> {
                showLogOffSuccess()
            }, ErrorHandler2(context))
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_log_off_account
    }

    override fun onDestroy() {
        // Unsubscribing here stops a late reply from calling dismiss or showToast on a destroyed
        // fragment.
        logOffSubscription?.unsubscribe()
        logOffSubscription = null
        super.onDestroy()
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        arguments?.run {
            // The keys match create2. A missing key reads as false or null.
            isDoubleAccount = getBoolean(doubleAccountKey)
            tempToken = getString(tempTokenKey)
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // These views are looked up after the layout from getLayoutResId is inflated, and each may
        // be null, hence the safe calls.
        agreeCheckBox = findViewById(R.id.agree_check_box) as CheckBox?
        cancelButton = findViewById(R.id.cancel_text_view) as TextView?
        confirmButton = findViewById(R.id.confirm_text_view) as TextView?

        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            confirmButton?.isEnabled = isChecked
        }
        cancelButton?.setOnClickListener(gkOnClickListener)
        confirmButton?.setOnClickListener(gkOnClickListener)
    }

    companion object {

        /**
         * The keys are private, so create2 is the only path that fills the arguments readArguments
         * expects.
         */
        private val doubleAccountKey = "is-double-account"

        private val tempTokenKey = "temp-token"

        /**
         * Values go through fragment arguments so they survive recreation and are read back in
         * readArguments.
         */
        fun create2(
            isDoubleAccount: Boolean,
            tempToken: String?
        ): LogOffAccountDialogFragment {
            return LogOffAccountDialogFragment().also {
                val args = Bundle()
                args.putBoolean(doubleAccountKey,isDoubleAccount)
                args.putString(tempTokenKey,tempToken)
                it.arguments = args
            }

        }
    }
}
