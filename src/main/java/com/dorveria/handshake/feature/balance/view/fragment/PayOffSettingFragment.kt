/*
 * Lets the user view and set the payout account used for withdrawals. On becoming visible the
 * fragment fetches the existing account once, fills three text inputs from it and labels the
 * confirm button by whether an account exists. Pressing the button validates the inputs, then
 * creates an account when none was loaded or updates the loaded one by its id. A successful save
 * posts a BalanceChangedEvent and leaves the screen. Failed saves are mapped from the HTTP code
 * and API error code to messages before falling back to the shared error handler, while isLoading
 * and isSubmitting keep a load or a save from starting twice.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorMessageAction
import com.dorveria.handshake.app.balance.event.BalanceChangedEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentorold.MentoroldNetManager as NetManager
import com.dorveria.handshake.payment.model.BankAccount as WithdrawAccount
import com.dorveria.handshake.network.model.WithdrawAccountRequest
import com.dorveria.handshake.mentorold.api.OldBankService
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class PayOffSettingFragment : FDFragment() {

    /**
     * The loaded account, or null when none exists or none has loaded yet; whether it is null
     * decides create versus update in submit.
     */
    private var account: WithdrawAccount? = null
    private var alipayInput: EditText? = null
    private var nameInput: EditText? = null
    private var idNumberInput: EditText? = null
    private var confirmButton: TextView? = null

    // Set when loading starts and left set after a successful load; cleared only on failure
    private var isLoading: Boolean = false
    /**
     * Set before validation and cleared after a rejected validation or when the save request
     * terminates, so repeated taps send only one request.
     */
    private var isSubmitting: Boolean = false

    private fun loadAccount() {

        // Fetches the account on an io thread; success stores it and refreshes the inputs, and
        // doOnCompleted marks loading as done so a later resume or visibility change doesn't fetch
        // again.
        val subscription = bindLifecycle(NetManager.api().create(OldBankService::class.java).fetchAccount(null)
                .subscribeOn(Schedulers.io()))
                .doOnCompleted(Action0 { this.isLoading = true })
                .subscribe(Action1<WithdrawAccount> { account ->

                    this.account = account
                    bindViews()

                }, object : ErrorMessageAction(this@PayOffSettingFragment) {

                    override fun onApiError(code: Int, apiError: ApiError?) {

                        // not_found means no account exists yet, so it is treated as a finished
                        // load with a null account, which switches submit to create mode.
                        if (apiError?.getCode() == "not_found") {

                            isLoading = true
                            account = null
                            bindViews()

                        } else {

                            super.onApiError(code, apiError)
                            // Clearing the flag on any other failure lets the next onResume or
                            // onFragmentVisible retry the fetch.
                            isLoading = false

                        }
                    }

                    override fun onThrowable(throwable: Throwable) {

                        super.onThrowable(throwable)
                        isLoading = false

                    }
                })
        addSubscription(subscription)
    }

    private fun loadIfNeeded() {

        if (!this.isLoading) {
            // The flag is set synchronously before the deferred load, so a resume and a visibility
            // callback arriving together start only one fetch.
            this.isLoading = true
            // A zero-delay timer runs loadAccount on a later tick rather than inside the lifecycle
            // callback, and its subscription is bound to the lifecycle like the fetch itself.
            val subscription = bindLifecycle(Observable.timer(0, TimeUnit.MILLISECONDS))
                    .subscribe(Action1<Long> { loadAccount() }, ErrorAction())
            addSubscription(subscription)
        }

    }

    private fun bindViews() {
        // Safe calls let this run before views exist or after releaseViews; a null account clears
        // all three inputs.
        this.alipayInput?.setText(this.account?.getAccountId())
        this.nameInput?.setText(this.account?.getName())
        this.idNumberInput?.setText(this.account?.getIdNumber())
        // One label for editing an existing account, another for creating a new one.
        this.confirmButton?.text = if (this.account != null) "修改" else "确认"
    }

    override fun releaseData() {
        super.releaseData()
        this.account = null
    }

    override fun releaseViews() {
        super.releaseViews()
        // Dropping view references here is why every view access in this class uses safe calls.
        this.alipayInput = null
        this.nameInput = null
        this.idNumberInput = null
        this.confirmButton = null
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_pay_off_setting
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        loadIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on resume only while shown, so a hidden fragment doesn't fetch.
        if (this.isVisible) {
            loadIfNeeded()
        }
    }

    override fun initView(view: Bundle?) {
        super.initView(view)

        (backButton as? ImageView)?.setImageResource(R.drawable.ic_nav_back)
        setTitle("收款账号")
        setToolbarBackground(R.color.title_bar_background)
        titleView?.setTextColor(Color.parseColor("#ffffff"))
        setDividerVisibility(View.GONE)


        this.alipayInput = findView(R.id.alipay_input) as EditText?
        this.nameInput = findView(R.id.name_input) as EditText?
        this.idNumberInput = findView(R.id.id_number_input) as EditText?
        this.confirmButton = findView(R.id.confirm_button) as TextView?

        AnalyticsTracker.bindClickTracking(this.confirmButton, screenViewHelper, hashMapOf<String, Any>(
            "element_content" to "确认"
        ))

        this.confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                submit(
                        this@PayOffSettingFragment.alipayInput?.text?.toString(),
                        this@PayOffSettingFragment.nameInput?.text?.toString(),
                        this@PayOffSettingFragment.idNumberInput?.text?.toString())
            }
        })
        // Refills the inputs from an account that may already be loaded when the views are
        // recreated.
        bindViews()
    }

    override fun initData(view: Bundle?) {
        super.initData(view)
        screenViewHelper.setScreenName("填写提现信息")
        screenViewHelper.reportPageView()

    }

    /**
     * Returns true when the input is rejected, after showing the message for the first failing
     * check only; checks run payout id, name presence, name length from 2 to 20, then id number.
     * For example, name "A" passes presence, fails on length 1 < 2, shows the minimum-length
     * message and returns true.
     */
    private fun validate(alipay: String?, name: String?, idNumber: String?): Boolean {
        if (alipay == null || alipay.isEmpty()) {
            showMessage("收款人支付宝不能为空！")
            return true
        } else if (name == null || name.isEmpty()) {
            showMessage("收款人姓名不能为空！")
            return true
        } else if (name.length < 2) {
            showMessage("收款人姓名长度至少为2！")
            return true
        } else if (name.length > 20) {
            showMessage("收款人姓名长度最多为20！")
            return true
        } else if (idNumber == null || idNumber.isEmpty()) {
            showMessage("收款人身份证不能为空！")
            return true
        }
        return false
    }

    private fun submit(alipay: String?, name: String?, idNumber: String?) {
        if (this.isSubmitting) {
            return
        }
        // Captured before the request so the error handler judges the response by the mode the
        // request was sent in.
        val isCreate = this.account == null

        this.isSubmitting = true

        if (this.validate(alipay, name, idNumber)) {
            this.isSubmitting = false
            return
        }

        val request = WithdrawAccountRequest()
        request.setAccountId(alipay)
        request.setName(name)
        request.setIdNumber(idNumber)

        val submit: Observable<WithdrawAccount>
        if (isCreate) {

            submit = NetManager.api().create(OldBankService::class.java).createAccount(null, request)
                    .subscribeOn(Schedulers.io())

        } else {

            // Update addresses the loaded account by its id converted to a string.
            submit = NetManager.api().create(OldBankService::class.java).updateAccount(null, this.account!!.getId().toString(), request)
                    .subscribeOn(Schedulers.io())

        }

        // doAfterTerminate clears isSubmitting after both success and error, so the button works
        // again after a failed save.
        val subscription = bindLifecycle(submit)
                .doAfterTerminate(Action0 { this.isSubmitting = false })
                .subscribe(Action1<WithdrawAccount> { account ->
                    if (account != null) {
                        // Only a non-null returned account counts as saved; listeners then learn
                        // the balance data changed and the screen closes.
                        EventBus.post(BalanceChangedEvent())
                        goBack()
                    }

                }, object : ErrorMessageAction(this@PayOffSettingFragment) {
                    override fun onApiError(code: Int, apiError: ApiError?) {

                        // Errors that handleSubmitError doesn't recognise go to the shared
                        // handler's default display.
                        if (!handleSubmitError(isCreate, code, apiError)) {
                            super.onApiError(code, apiError)
                        }
                    }

                })
        addSubscription(subscription)
    }

    /** Returns true when the error has been shown here. */
    private fun handleSubmitError(create: Boolean, code: Int, apiError: ApiError?): Boolean {
        // Cases are checked in order. For example, a create answered with 400 and already_exist
        // shows the already-set message and returns true, while the same 400 on an update falls
        // through to false.
        if (create && code == 404 && apiError?.getCode() == "not_found") {

            showMessage("您不是行家，不能设置提款账号！")
            return true

        } else if (create && code == 400 && apiError?.getCode() == "already_exist") {

            showMessage("您已经设置过提款账号！")
            return true

        } else if (!create && code == 404 && (apiError?.getCode() == "not_found")) {

            // For an update's 404, the message text tells a missing account from a missing mentor
            // profile; any other text is shown as it is.
            when (apiError.getMessage()) {
                "Receipt Account not found" -> {
                    showMessage("该提款账号不存在！")
                    return true
                }
                "Tutor not found" -> {
                    showMessage("您不是行家，不能设置提款账号！")
                    return true
                }
                else -> {
                    showMessage(apiError.getMessage())
                    return true
                }
            }
        } else if (code == 422 && apiError != null) {

            // A 422 with a body is handled the same way for create and update.
            handleApiError(apiError)
            return true

        }
        return false
    }

    private fun handleApiError(apiError: ApiError) {
        // parameter_error carries per-field errors; any other code shows the API message.
        if ("parameter_error" == apiError.getCode()) {
            handleFieldErrors(apiError)
        } else {
            showMessage(apiError.getMessage())
        }
    }

    private fun handleFieldErrors(apiError: ApiError) {
        val fieldErrors = apiError.getErrors()
        // Each field error shows its own message in list order, so several errors produce several
        // messages; a null list shows nothing.
        fieldErrors?.indices?.forEach {
            val field = fieldErrors[it].getField()
            val code = fieldErrors[it].getCode()
            // Known field and code pairs map to input-specific messages; anything else shows the
            // server's message for that field.
            if ("account_id" == field && "invalid_email_or_mobile" == code) {
                showMessage("收款人支付宝填写有误！")
            } else if ("id_number" == field && ("must_be_an_id_number" == code || "invalid_id_number" == code)) {
                showMessage("收款人身份证号填写有误！")
            } else {
                showMessage(fieldErrors[it].getMessage())
            }
        }
    }

    companion object Creator {

        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): PayOffSettingFragment {

            return PayOffSettingFragment()
        }
    }

}
