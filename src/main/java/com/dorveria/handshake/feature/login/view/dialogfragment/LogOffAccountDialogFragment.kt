/*
 * Asks the user to confirm closing their account and then sends the cancellation request. The
 * log-off button follows the checkbox's checked state, and a click on it calls requestLogOff,
 * which runs the request on an IO thread and observes the result on the main thread. A successful
 * response shows a toast, logs the session out and posts a ResIdHolder on RxBus; completion then
 * dismisses the dialog, while an error goes to HttpErrorToastHandler and leaves the dialog open.
 * When the arguments mark a second account, the request carries the temporary token in its
 * Authorization header.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.mentorauthv1.Mentorauthv1NetManager
import com.dorveria.handshake.auth.api.AccountCancelService
import com.dorveria.handshake.auth.model.EmptyResponse
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.resource.holder.ResIdHolder
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class LogOffAccountDialogFragment : StyledDialogFragment() {

    /**
     * Set from the arguments and read by buildAuthHeaders to decide whether the temporary token is
     * sent.
     */
    private var isDoubleAccount = false
    private var tempToken: String? = null
    private var checkBox: CheckBox? = null
    private var cancelButton: TextView? = null
    private var logOffButton: TextView? = null

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private val clickListener = (object : GKOnClickListener() {
        override fun onViewClicked(id: Int, v: View?) {
            when (id) {
                R.id.text_view_cancel -> {
                    dismissAllowingStateLoss()
                }
                R.id.text_view_log_off -> {
                    requestLogOff()
                }
            }
        }
    })

    override fun getLayoutId(): Int = R.layout.dialog_fragment_log_off_account

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        val arguments = arguments
        if (null != arguments) {
            // Reads through the same companion getters that newInstance writes with, so the keys
            // always match.
            isDoubleAccount = arguments.getBoolean(Factory.getIsDoubleAccountKey())
            tempToken = arguments.getString(Factory.getTempTokenKey())
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        checkBox = findViewById(R.id.check_box_log_off) as CheckBox?
        cancelButton = findViewById(R.id.text_view_cancel) as TextView?
        logOffButton = findViewById(R.id.text_view_log_off) as TextView?
        checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            @SensorsDataInstrumented
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The log-off button's enabled state mirrors the checkbox on every change.
                logOffButton?.setEnabled(isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        })
        cancelButton?.setOnClickListener(clickListener)
        logOffButton?.setOnClickListener(clickListener)
    }

    private fun createLogOffObservable(): Observable<EmptyResponse> {
        // withHeaders receives the map from buildAuthHeaders, and cancelAccount is called with
        // null. subscribeOn(io) runs the network call off the main thread.
        return Mentorauthv1NetManager.getInstance()
                .withHeaders(buildAuthHeaders())
                .create(AccountCancelService::class.java)
                .cancelAccount(null)
                .subscribeOn(Schedulers.io())
    }

    /**
     * For a second account this returns a single header; for example, token abc gives
     * Authorization: JWT abc. For any other account it returns null.
     */
    private fun buildAuthHeaders(): HashMap<String, String>? {
        if (isDoubleAccount) {
            val tempMap = HashMap<String, String>(1)
            tempMap.put("Authorization", "JWT " + tempToken)
            return tempMap
        } else {
            return null
        }
    }

    /**
     * Runs on the main thread in this order: toast, session logout, then the RxBus event.
     */
    private fun showLogOffSuccess() {
        showToast("您的账号已注销")
        UserSession.logout()
        RxBus.post(ResIdHolder())
    }

    private fun requestLogOff() {
        // observeOn moves the callbacks to the main thread. onNext reaches showLogOffSuccess
        // before doOnCompleted dismisses the dialog. An error skips completion, so the dialog
        // stays open and only the error handler runs.
        createLogOffObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(object : Action0 {
                    override fun call() {
                        dismissAllowingStateLoss()
                    }
                })
                .subscribe(object : Action1<EmptyResponse> {
                    override fun call(response: EmptyResponse?) {
                        showLogOffSuccess()
                    }
                }, HttpErrorToastHandler(context))
    }

    companion object Factory {

        /**
         * Bundle keys shared by newInstance and readArguments through the getters below.
         */
        private var isDoubleAccountKey = "is-double-account"
        private var tempTokenKey = "temp-token"

        fun getIsDoubleAccountKey(): String {
            return isDoubleAccountKey
        }

        fun getTempTokenKey(): String {
            return tempTokenKey
        }

        fun newInstance(isDoubleAccount: Boolean, tempToken: String?): LogOffAccountDialogFragment {
            val fragment = LogOffAccountDialogFragment()
            val arguments = Bundle()
            arguments.putBoolean(getIsDoubleAccountKey(), isDoubleAccount)
            arguments.putString(getTempTokenKey(), tempToken)
            fragment.arguments = arguments
            return fragment
        }
    }
}
