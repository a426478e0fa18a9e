/*
 * Runs the SMS verification-code step shared by mobile login and registration, Weixin binding, and
 * the flows that change or remove a bound mobile number. The arguments read in onReadArguments set
 * verificationCodeType, and that value picks the request chain onInputComplete starts once the
 * code is fully typed. Before dispatching, onInputComplete shows loadingDialog; the chains close
 * it through setupBackButton when they end or fail. A 60-second CountDownTimer gates the resend
 * button, and its progress and the typed code are kept in dataHelper, which onSaveState writes as
 * JSON and onReadArguments reads back. RxBus events from dialogs and other screens feed back in: a
 * captcha ticket, a Weixin OAuth result, a login choice, or a signal to pop the back stack after
 * success. Known server error codes go through handleHttpError, which shows them inline and
 * re-enables resend.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.util2.AppUtils
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.model.holder.TaggedValue
import com.dorveria.handshake.common.html.BooleanUtils
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.customview.VerificationCodeView
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.dialogfragment.BindWeixinDialogFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.MessageDialogFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.RecognizeCaptchaDialogFragment
import com.dorveria.handshake.network3.ApiClient
import com.dorveria.handshake.network.service.AccountService
import com.dorveria.handshake.network.service.VerifyService
import com.dorveria.handshake.network.model2.LoginRequest
import com.dorveria.handshake.network.model2.MobileBindRequest
import com.dorveria.handshake.network.model2.MobileTokenRequest
import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.network.model2.OkResult
import com.dorveria.handshake.network.model2.VerifyCodeRequest
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.events.CaptchaResultEvent
import com.dorveria.handshake.events.IntBooleanEvent
import com.dorveria.handshake.profile.CountdownState
import com.dorveria.handshake.net.api.RequestHeaders
import com.dorveria.handshake.analytics.SensorsTracker as SensorsTrackHelper
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.auth.model.WeixinTokenResponse
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import retrofit2.HttpException
import retrofit2.Response
import rx.Observable
import rx.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Implements BackPressHandler so that onBackPressed can hold the user on this page while the
 * resend countdown is still running in the login and register flows.
 */
class VerificationCodeFragment : FDFragment(), BackPressHandler {

    /**
     * loginSource and loginExtraData are not used for decisions here, except the
     * hide-weixin-login-entrance flag; they are passed on to TitleBundleFlagArgs and to the
     * dialogs and fragments this page opens.
     */
    private var loginSource: String? = null
    private var loginExtraData: Bundle? = null
    private var mobile: String? = null
    /**
     * Non-null only when newInstanceWithAuthData passed an error. When it is set,
     * startResendCountdown creates no timer and showErrorHint shows the message in place of the
     * "code sent to" hint.
     */
    private var error: ApiError? = null
    /**
     * Selects the flow in onInputComplete, onBackPressed and the TitleArgs handler. Values checked
     * here: mobile_login, mobile_register, weixin_login, weixin_register, dismiss_mobile and
     * change_mobile_first; any other value, null included, falls through to bindMobileCode.
     */
    private var verificationCodeType: String? = null
    /**
     * Needed only by the weixin_register flow (bindWeixinAccount).
     */
    private var weixinAccessToken: WeixinTokenResponse? = null
    /**
     * Supplies the JWT for the weixin_login flow, and the access token handed to
     * DoubleAccountFragment when a rebind reports a conflict.
     */
    private var tokenDetail: OAuthToken? = null
    /**
     * Sent as-is as the Authorization header by verifyMobileCode and setupCloseButton, with no
     * "JWT" prefix added.
     */
    private var tempTokenDetail: String? = null
    private var countDownTimer: CountDownTimer? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * The resend click does nothing while this is true; onReadArguments resets it to false.
     */
    private var sendingCode = false
    private var verificationCodeView: VerificationCodeView? = null
    private var errorTextView: TextView? = null
    private var resendTextView: TextView? = null
    private var feedbackTextView: TextView? = null
    /**
     * Holds countdown progress and the typed code so they survive recreation; replaced with a
     * fresh CountdownState whenever no saved copy can be read.
     */
    private var dataHelper: CountdownState? = null
    /**
     * Set by the bind_self_error branch of handleHttpError. It relabels the resend button and
     * makes its next click leave the page instead of sending a new code.
     */
    private var showBackToPrevious: Boolean = false
    /**
     * Decides where success goes: popping to the Weixin login screen for dismiss_mobile, or
     * finishing directly after a rebind in loadUserAndFinish.
     */
    private var isFromDoubleAccount = false

    /**
     * The single progress dialog shown while a request runs. showCaptchaDialog replaces it and
     * setupBackButton dismisses it, so at most one is open through this field.
     */
    private var loadingDialog: MessageDialogFragment? = null

    /**
     * Hides the soft keyboard as the views are torn down, so it does not stay open over the next
     * screen.
     */
    override fun clearViews() {
        super.clearViews()
        KeyboardUtils.hideKeyboardFromActivity(activity)
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // TitleBundleFlagArgs is posted when a login or rebind succeeds. The first entry screen
        // found on the back stack is popped to, checked in this order: Weixin login, then mobile
        // login, then bind mobile. If none is present, nothing happens.
        addSubscription(bindUntilDestroy(RxBus.observe(TitleBundleFlagArgs::class.java))
                .subscribe({
                    val fragmentManager = activity?.supportFragmentManager ?: return@subscribe
                    if (fragmentManager.findFragmentByTag(WeixinLoginFragment.TAG) != null) {
                        popBackStackTo(WeixinLoginFragment.TAG, true)
                    } else if (fragmentManager.findFragmentByTag(MobileLoginFragment.TAG) != null) {
                        popBackStackTo(MobileLoginFragment.TAG, true)
                    } else if (fragmentManager.findFragmentByTag(BindMobileFragment.TAG) != null) {
                        popBackStackTo(BindMobileFragment.TAG, true)
                    }
                }, IgnoreThrowableAction()))

        // Only reacts in the dismiss_mobile flow; every other flow ignores this event.
        addSubscription(bindUntilDestroy(RxBus.observe(TitleArgs::class.java))
                .subscribe({
                    if ("dismiss_mobile".equals(verificationCodeType, true)) {
                        if (isFromDoubleAccount) {
                            popBackStackTo(WeixinLoginFragment.TAG, false)
                        } else {
                            finishFragment()
                        }
                    }
                }, IgnoreThrowableAction()))

        // Only events whose value equals this page's id are handled, meaning answers to a
        // BindWeixinDialogFragment that this fragment opened with getPageId().
        addSubscription(bindUntilDestroy(RxBus.observe(IntBooleanEvent::class.java))
                .filter { it.value == getPageId() }
                .subscribe({ postLoginEvent ->
                    handlePostLogin(postLoginEvent)
                }, IgnoreThrowableAction()))

        // Weixin OAuth results are matched by requestId, which is the page id passed to
        // WeixinHelper.requestLogin in handlePostLogin.
        addSubscription(bindUntilDestroy(RxBus.observe(TaggedValue::class.java))
                .filter { weixinOAuthBackEvent -> weixinOAuthBackEvent.requestId == getPageId() }
                .subscribe(object : SafeAction<TaggedValue>() {
                    override fun handle(weixinOAuthBackEvent: TaggedValue) {
                        handleWeixinOAuthBack(weixinOAuthBackEvent)
                    }
                }, IgnoreThrowableAction()))

        // Posted after the captcha dialog opened for global_limit_exceeded is solved; the ticket
        // is sent with the retried code request.
        addSubscription(bindUntilDestroy(RxBus.observe(CaptchaResultEvent::class.java))
                .filter { it.pageId == getPageId() }
                .subscribe({ g ->
                    sendVerificationCode(mobile, g.ticket)
                }, IgnoreThrowableAction()))
    }

    /**
     * Returns true to consume the back press. Only the four login and register types can block it,
     * and only while back is not yet enabled and at least one full second remains. Example: with
     * 42300 ms left, the dialog title shows 42 seconds.
     */
    override fun onBackPressed(): Boolean {
        when (verificationCodeType) {
            "mobile_login", "mobile_register", "weixin_login", "weixin_register" -> {
                // With no dataHelper, remain is 0, so the wait dialog is never shown.
                val remain = dataHelper?.getMillisUntilFinished() ?: 0L

                if (dataHelper?.isEnableBack() != true && remain >= 1000) {
                    val builder = BuilderDialogFragment.Builder()
                    builder.cancelable = false
                    builder.title = "验证码偶尔需要1分钟才到，再等${remain / 1000}秒可好？登录之后即可与小伙伴们开心的玩耍啦~~~"
                    builder.subtitle = "再等等"
                    builder.confirmText = "不等了"
                    // An emitted value of false means the user chose not to wait. Back is then
                    // enabled in dataHelper before goBack, so a later back press is no longer held
                    // here. Both choices are sent to analytics.
                    builder.build().bindCancelButton().subscribe({ keepWaiting ->
                        if (keepWaiting == false) {
                            dataHelper?.setEnableBack(true)
                            goBack()
                        }
                        SensorsAnalytics.getInstance().track2("PopupClick", HashMap<String, Any>().apply {
                            this["page_name"] = "验证码等待"
                            this["element_content"] = if (keepWaiting) "再等等" else "不等了"
                        })
                    }, IgnoreThrowableAction())

                    SensorsAnalytics.getInstance().track2("PopupView", HashMap<String, Any>().apply {
                        this["page_name"] = "验证码等待"
                    })
                    return true
                }
            }
            else -> {
            }
        }
        // Returning false leaves the back press to the default handling.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its onTick and onFinish no longer write to views or dataHelper after
        // the fragment is gone.
        countDownTimer?.cancel()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboardFromActivity(activity)
    }

    /**
     * The fixed inputs come from arguments. The bundle parameter is only the saved state, used for
     * dataHelper. Each JSON argument is parsed on its own; malformed JSON is swallowed and leaves
     * that field null. A missing key also yields null, because Gson returns null for null input.
     */
    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        sendingCode = false
        val gson = Gson()
        loginSource = arguments?.getString("login-source")
        loginExtraData = arguments?.getBundle("login-extra-data")
        verificationCodeType = arguments?.getString("verification_code_type")
        mobile = arguments?.getString("mobile")
        tempTokenDetail = arguments?.getString("temp_token_detail")
        isFromDoubleAccount = arguments?.getBoolean("is_from_double_account") ?: false
        try {
            // newInstance never writes this key, so error stays null in that path.
            error = gson.fromJson(arguments?.getString("error"), object : TypeToken<ApiError>() {

            }.type)
        } catch (e: JsonSyntaxException) {
        }

        try {
            weixinAccessToken = gson.fromJson(arguments?.getString("weixin_access_token"), object : TypeToken<WeixinTokenResponse>() {

            }.type)
        } catch (e: JsonSyntaxException) {
        }

        try {
            tokenDetail = gson.fromJson(arguments?.getString("token_detail"), object : TypeToken<OAuthToken>() {

            }.type)
        } catch (e: JsonSyntaxException) {
        }

        // Restores the countdown and typed code after recreation; falls back to a fresh state
        if (bundle == null) {
            dataHelper = CountdownState()
        } else {
            try {
                dataHelper = gson.fromJson(bundle.getString("data-helper"), object : TypeToken<CountdownState>() {

                }.type)
            } catch (e: Exception) {
            } finally {
                if (dataHelper == null) {
                    dataHelper = CountdownState()
                }
            }
        }

        // Records the page view, with the mobile number as the content id.
        with(tracker) {
            pageName = "输入验证码"
            contentId = mobile
            track()
        }
    }

    override fun onInitViews(bundle: Bundle?) {
        // Order matters: the views must be found before showErrorHint, setupVerificationCodeInput
        // and startResendCountdown write to them.
        super.onInitViews(bundle)
        backButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                goBack()
                SensorsTrackHelper.trackClick(tracker, HashMap<String, Any>().apply {
                    this["element_content"] = "返回"
                })
            }
        })
        errorTextView = findView(R.id.error) as TextView?
        verificationCodeView = findView(R.id.verification_code_view) as VerificationCodeView?
        resendTextView = findView(R.id.resend) as TextView?

        feedbackTextView = findView(R.id.feedback_text) as TextView?
        showErrorHint()
        setupVerificationCodeInput()
        startResendCountdown()
        initNothing()

        // Resend puts back the "code sent to" hint and clears the typed digits. After a
        // bind_self_error it closes the page instead of requesting a new code.
        resendTextView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                if (!sendingCode) {
                    errorTextView?.setTextColor(ContextCompat.getColor(context!!, R.color.scarlet_red))
                    val spanned = HtmlFormat.formatHtml(context!!, R.string.your_verification_code_was_already_send_to, arrayOf<Any>(HtmlFormat.getHtmlString(R.color.normal_phone_number), mobile ?: ""), null)
                    errorTextView?.text = spanned
                    verificationCodeView?.clearInput()

                    if (showBackToPrevious) {
                        // The flag is cleared before finishing, so the label logic in
                        // updateResendButton no longer sees it.
                        showBackToPrevious = false
                        setResultAndFinish(1)
                    } else {
                        sendVerificationCode(mobile, null)
                    }
                }
            }
        })

        // apply sets the formatted text and returns the view; let only serves to attach the click
        // listener afterwards.
        feedbackTextView?.apply {
            HtmlFormat.setStringRes(this, R.string.vc_not_received, arrayOf<Any>(HtmlFormat.getHtmlString(R.color.important_blue)), null)
        }.let {
            feedbackTextView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, view: View) {
                    // The feedback host depends on the configured API environment; the chosen host
                    // is put into an https /webview/feedback URL and opened in BrowserFragment.
                    val url = if (AuthConfig.getApiEnvironment() == "apis-fd") {
                        "feedback.example/chat"
                    } else {
                        "feedback-test.example"
                    }
                    val uri = String.format("https://%s/webview/feedback", url)
                    BrowserFragment.newInstance(uri, null, false, false).start()
                }
            })
        }
    }

    /**
     * The current input is copied into dataHelper first, so the saved JSON holds the code as typed
     * at the moment of saving; onReadArguments reads it back under the same key.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        val gson = Gson()
        dataHelper?.setInputString(verificationCodeView?.inputContent)
        outState.putString("data-helper", gson.toJson(dataHelper))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_verification_code
    }

    /**
     * Calls unbindMobile with the temporary token as the Authorization header. On success the user
     * session is logged out; the progress dialog is closed whether the call succeeds or fails.
     */
    private fun setupCloseButton() {
        val headers = HashMap<String, String?>()
        headers["Authorization"] = tempTokenDetail
        addSubscription(bindUntilDestroy(ApiClient.getInstance().withHeaders(headers).create(AccountService::class.java).unbindMobile(null)
                .subscribeOn(Schedulers.io()))
                .doOnTerminate { setupBackButton() }
                .subscribe({ UserSession.logout() }, object : HttpErrorToastHandler(this@VerificationCodeFragment, true, true) {
                    override fun onHttpError(statusCode: Int, apiError: ApiError?) {
                        if (!handleHttpError(statusCode, apiError)) {
                            super.onHttpError(statusCode, apiError)
                        }
                    }
                }))
    }

    /**
     * Only dismisses loadingDialog. The request chains call it when they end, fail or hit an unmet
     * precondition. dismissAllowingStateLoss lets it run after the state has been saved.
     */
    private fun setupBackButton() {
        loadingDialog?.dismissAllowingStateLoss()
    }

    /**
     * The auth headers are copied into a new LinkedHashMap, so adding the analytics anonymous id
     * leaves the shared RequestHeaders map unchanged. Used by the two token requests.
     */
    private fun buildApiHeaders(): Map<String, String> {
        val requestHeaders = RequestHeaders.getInstance()
        val map = LinkedHashMap<String, String>(requestHeaders.authHeaders)
        map["sa-anonymous_id"] = SensorsAnalytics.getInstance().anonymousId
        return map
    }

    private fun startResendCountdown() {
        resendTextView?.setTextColor(resources.getColorStateList(R.color.azure_gray))
        // A timer is created only once per instance, and only when no error was passed in.
        // Otherwise the resend button is enabled right away.
        if (countDownTimer == null && error == null) {

            // Runs for 60 s and ticks every 1 s. Example: a tick at 42300 ms stores 42300 in
            // dataHelper and shows "42S". onFinish stores 0 and enables resend.
            countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
                override fun onFinish() {
                    dataHelper?.setCountTimerFinished(true)
                    dataHelper?.setMillisUntilFinished(0L)
                    updateResendButton(true)
                }

                override fun onTick(millisUntilFinished: Long) {
                    dataHelper?.setCountTimerFinished(false)
                    dataHelper?.setMillisUntilFinished(millisUntilFinished)
                    updateResendButton(false)
                    resendTextView?.text = String.format("%sS", millisUntilFinished / 1000)
                }
            }.start()
        } else {
            updateResendButton(true)
        }

        // If the restored dataHelper says the countdown had already finished, resend is enabled.
        // That call also cancels the timer just started above.
        if (dataHelper?.isCountTimerFinished() == true) {
            updateResendButton(true)
        }
    }

    private fun showErrorHint() {
        // The field is copied to a local val so Kotlin can smart-cast it inside the branch.
        val error = error
        if (error != null) {
            showShortToast(error.message)
            errorTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text))
            errorTextView?.text = error.message
        } else {
            errorTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.scarlet_red))
            errorTextView?.text = HtmlFormat.formatHtml(requireContext(), R.string.your_verification_code_was_already_send_to, arrayOf<Any>(HtmlFormat.getHtmlString(R.color.normal_phone_number), mobile ?: ""), null)
        }
    }

    private fun initNothing() {

    }

    /**
     * Closes this page and returns to the one that opened it; the code names the outcome in the
     * log.
     */
    private fun setResultAndFinish(resultCode: Int) {
        // The result code is only logged; finishFragment receives nothing from it.
        DebugLog.debug("VerificationCodeFragment", "setResultAndFinish: resultCode = $resultCode")
        finishFragment()
    }

    private fun setupVerificationCodeInput() {
        // Restores digits typed before recreation. This happens before the input listener is
        // attached below.
        val inputString = dataHelper?.getInputString()
        if (inputString != null) {
            verificationCodeView?.setEditTextContent(inputString)
        }

        verificationCodeView?.editText?.isFocusable = true
        verificationCodeView?.editText?.requestFocus()

        // Runs 500 ms later on the Timer's own thread, not the main thread.
        val keyboardTimer = Timer()
        keyboardTimer.schedule(object : TimerTask() {
            override fun run() {
                keyboardTimer.cancel()
                // The cast is non-null, so it relies on the view and its context existing when the
                // task fires.
                inputMethodManager = verificationCodeView?.editText?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager?.showSoftInput(verificationCodeView?.editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 500)

        // inputComplete receives a count from the view. contentChanged keeps dataHelper in step
        // with every edit, so onSaveState always has the latest input.
        verificationCodeView?.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete(i: Int) {
                onInputComplete(i)
            }

            override fun contentChanged() {
                dataHelper?.setInputString(verificationCodeView?.inputContent)
            }
        })
    }

    /**
     * Despite its name, this shows the progress MessageDialogFragment. Any earlier one is
     * dismissed first so dialogs do not stack.
     */
    private fun showCaptchaDialog() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = MessageDialogFragment.newInstance()
        loadingDialog?.showDialog()
    }

    /**
     * The request starts only when the reported count and the typed length both equal etNumber.
     * Example: with etNumber 6, typing the sixth digit starts the request and earlier digits do
     * not.
     */
    private fun onInputComplete(i: Int) {

        dataHelper?.setInputString(verificationCodeView?.inputContent)
        if (verificationCodeView != null && i == verificationCodeView?.etNumber) {
            if (verificationCodeView?.inputContent?.length == verificationCodeView?.etNumber) {

                val code = verificationCodeView?.inputContent ?: ""
                // The dialog opens before dispatch. Each target calls setupBackButton itself if
                // its inputs are missing, so the dialog does not stay open.
                showCaptchaDialog()
                when (verificationCodeType) {
                    "mobile_register", "mobile_login" -> {
                        // The hide-weixin-login-entrance extra switches to the token flow that
                        // never offers Weixin binding.
                        if (loginExtraData?.getBoolean("hide-weixin-login-entrance") == true) {
                            loginWithMobileWithoutWeixin(mobile, code)
                        } else {
                            loginWithMobile(mobile, code)
                        }
                    }
                    "weixin_register" -> bindWeixinAccount(weixinAccessToken, mobile, code)
                    "weixin_login" -> bindWeixinWithMobile(tokenDetail, mobile, code)
                    "dismiss_mobile" -> verifyMobileCode(code)
                    "change_mobile_first" -> verifyMobileCode(code)
                    else -> bindMobileCode(code)
                }
            }
        }
    }

    /**
     * Enabling also cancels the timer and marks the countdown finished with 0 ms left, so
     * onBackPressed no longer blocks. The label depends on showBackToPrevious. Disabling only
     * turns the button off.
     */
    private fun updateResendButton(enabled: Boolean) {
        if (enabled) {
            resendTextView?.isEnabled = true
            resendTextView?.setTextColor(resources.getColor(R.color.flat_blue))
            countDownTimer?.cancel()
            dataHelper?.setCountTimerFinished(true)
            dataHelper?.setMillisUntilFinished(0L)
            if (showBackToPrevious) {
                resendTextView?.text = "返回上一步"
            } else {
                resendTextView?.text = "重新发送"
            }
        } else {
            resendTextView?.isEnabled = false
        }
    }

    /**
     * A null or empty mobile makes this a no-op. token is the captcha ticket, or null for a plain
     * resend.
     */
    private fun sendVerificationCode(mobile: String?, token: String? = null) {
        if (mobile == null || mobile.isEmpty()) {
            return
        }

        // On subscribe the timer restarts from the full 60 s. When an error was passed in there is
        // no timer, so no countdown runs.
        addSubscription(bindUntilDestroy(requestMobileVerification(mobile, token))
                .doOnSubscribe { countDownTimer?.start() }
                .subscribe({ showShortToast("获取验证码成功！") }, object : HttpErrorToastHandler(this@VerificationCodeFragment, false) {
                    override fun onHttpError(statusCode: Int, apiError: ApiError?) {
                        when (apiError?.code) {
                            "global_limit_exceeded" -> {
                                // The captcha dialog carries the page id; its result comes back
                                // through CaptchaResultEvent, which calls this method again with
                                // the ticket.
                                RecognizeCaptchaDialogFragment.newInstance(getPageId()).showDialog()
                            }
                            else -> {
                                if (!handleHttpError(statusCode, apiError)) {
                                    super.onHttpError(statusCode, apiError)
                                }
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // Any failure re-enables resend so the user can try again.
                        updateResendButton(true)
                    }
                }))
    }

    private fun requestMobileVerification(mobile: String?, token: String?): Observable<OkResult> {
        val request = MobileTokenRequest()
        request.mobile = mobile
        request.token = token
        // The request goes out with the shared auth headers but without the anonymous id added by
        // buildApiHeaders.
        return ApiClient.getInstance().withHeaders(RequestHeaders.getInstance().authHeaders).create(AccountService::class.java).requestMobileVerification(null, request).subscribeOn(Schedulers.io())
    }

    /**
     * Answers BindWeixinDialogFragment. If enabled, a Weixin login starts, and its result returns
     * as TaggedValue to handleWeixinOAuthBack. If not, the same number and typed code log in
     * through the no-Weixin path.
     */
    private fun handlePostLogin(event: IntBooleanEvent) {
        if (verificationCodeView != null) {

            showCaptchaDialog()
            val code = verificationCodeView?.inputContent ?: ""
            if (event.enabled) {
                WeixinHelper.getInstance().requestLogin(getPageId())
            } else {
                loginWithMobileWithoutWeixin(mobile, code)
            }
        }
    }

    private fun handleWeixinOAuthBack(event: TaggedValue) {
        // Result code 24928 leads to binding, with event.code passed as the Weixin auth code. Any
        // other code closes the dialog and shows the event's message.
        when (event.resultCode) {
            24928 -> {
                with(event.code) {
                    val code = verificationCodeView?.inputContent ?: ""
                    bindMobileWithWeixin(mobile, code, this)
                }
            }
            else -> {
                setupBackButton()
                showShortToast(event.message)
            }
        }
    }

    /**
     * Returns true when a known code was handled, and callers fall back to the default toast
     * handling only on false. The four status-400 codes show the server message inline and
     * re-enable resend; verification_code_error skips the toast. A 401 bind_self_error sets
     * showBackToPrevious before updateResendButton, so the button reads as a back action.
     */
    private fun handleHttpError(statusCode: Int, apiError: ApiError?) = when {

        statusCode == 400 && apiError != null && "times_limit_exceeded" == apiError.code -> {
            showShortToast(apiError.message)
            showServerError(apiError)
            updateResendButton(true)
            true
        }
        statusCode == 400 && apiError != null && "verification_code_timeout" == apiError.code -> {
            showShortToast(apiError.message)
            showServerError(apiError)
            updateResendButton(true)
            true
        }
        statusCode == 400 && apiError != null && "frequency_limit_exceeded" == apiError.code -> {
            showShortToast(apiError.message)
            showServerError(apiError)
            updateResendButton(true)
            true
        }
        statusCode == 400 && apiError != null && "verification_code_error" == apiError.code -> {
            showServerError(apiError)
            updateResendButton(true)
            true
        }
        statusCode == 401 && apiError != null && "bind_self_error".equals(apiError.code, true) -> {
            showShortToast(apiError.message)
            showBackToPrevious = true
            showServerError(apiError)
            updateResendButton(true)
            true
        }

        else -> {
            false
        }
    }

    /**
     * Shows the server message in the hint line, in the error colour.
     */
    private fun showServerError(apiError: ApiError) {
        errorTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.error_text))

        errorTextView?.text = apiError.message
    }

    /**
     * grantType is always "password". For both and both_gp, the Weixin openId and access token go
     * in the mobile and password fields, and the phone and SMS code go in codeType and code.
     * Example: ("mobile", null, m, "123456") gives mobile=m, password="123456".
     */
    private fun buildLoginRequest(loginType: String, weixinTokenResponse: WeixinTokenResponse? = null, mobile: String?, verificationCode: String?): LoginRequest {
        val b = LoginRequest()
        b.authApproach = loginType
        b.grantType = "password"

        if (loginType == "both" || loginType == "both_gp") {
            b.mobile = weixinTokenResponse?.openId
            b.password = weixinTokenResponse?.accessToken
            b.codeType = mobile
            b.code = verificationCode
        } else {
            b.mobile = mobile
            b.password = verificationCode
        }
        return b
    }

    /**
     * requestTokenDetail returns the whole Response so the is_new_user header can be read;
     * requestAuthToken returns only the token body.
     */
    private fun requestTokenDetail(b: LoginRequest): Observable<Response<OAuthToken>> = ApiClient.getInstance().withHeaders(buildApiHeaders()).create(AccountService::class.java).getTokenDetailResponse(null, b).subscribeOn(Schedulers.io())

    private fun requestAuthToken(b: LoginRequest): Observable<OAuthToken> = ApiClient.getInstance().withHeaders(buildApiHeaders()).create(AccountService::class.java).getTokenDetail(null, b).subscribeOn(Schedulers.io())

    /**
     * Verifies the code against the number tied to the temporary token. On ok, dismiss_mobile goes
     * on to unbind, and any other type opens BindMobileFragment in change_mobile_first mode to
     * enter the new number. A false ok only closes the dialog.
     */
    private fun verifyMobileCode(verificationCode: String) {
        val headers = HashMap<String, String?>()
        headers["Authorization"] = tempTokenDetail
        addSubscription(bindUntilDestroy(ApiClient.getInstance().withHeaders(headers).create(VerifyService::class.java).verifyMobile(null, VerifyCodeRequest().apply {
            setCode(verificationCode)
        }).subscribeOn(Schedulers.io())).doOnTerminate { setupBackButton() }.subscribe({ ok ->
            if (ok.ok) {
                when (verificationCodeType) {
                    "dismiss_mobile" -> {
                        setupCloseButton()
                    }
                    else -> {
                        BindMobileFragment.newInstance(loginSource, loginExtraData, "change_mobile_first", null, null).start()
                    }
                }
            }
        }, HttpErrorToastHandler(this, true, true)))
    }

    /**
     * Calls changeMobile with the new number and code. Success reloads the account and leaves the
     * page. Otherwise the returned result opens DoubleAccountFragment, with "" as the token when
     * tokenDetail is null.
     */
    private fun bindMobileCode(code: String) {
        val request = MobileBindRequest()
        request.setMobile(mobile)
        request.setCode(code)
        addSubscription(bindUntilDestroy(ApiClient.getInstance().create(AccountService::class.java).changeMobile(null,
                request).subscribeOn(Schedulers.io()))
                .doOnTerminate { setupBackButton() }
                .subscribe({ result ->
                    if (result != null) {
                        if (BooleanUtils.orFalse(result.ok)) {
                            showShortToast("换绑成功")
                            loadUserAndFinish(mobile)
                        } else {
                            DoubleAccountFragment.newInstance("微信", result, tokenDetail?.accessToken
                                    ?: "").start()
                        }
                    }
                }, object : HttpErrorToastHandler(this@VerificationCodeFragment, true, true) {
                    override fun onHttpError(statusCode: Int, apiError: ApiError?) {
                        if (!handleHttpError(statusCode, apiError)) {
                            super.onHttpError(statusCode, apiError)
                        }
                    }
                }))
    }

    /**
     * Refreshes the stored account. When reached from a double-account flow the page simply
     * finishes. Otherwise loginExtraData is replaced by the whole arguments bundle with the mobile
     * added, TitleBundleFlagArgs is posted, and the stack pops to the settings screen. The dialog
     * is dismissed here only on error.
     */
    private fun loadUserAndFinish(mobile: String?) {
        addSubscription(bindUntilDestroy(RetrofitClient.getInstance().create(AccountApi::class.java).getAccount(null)
                .doOnError { setupBackButton() }.subscribeOn(Schedulers.io()))
                .subscribe({ account ->
                    if (account != null) {
                        UserSession.setAccount(account)
                        if (isFromDoubleAccount) {
                            setResultAndFinish(7)
                        } else {
                            loginExtraData = arguments
                            loginExtraData?.putString("mobile", mobile)
                            RxBus.post(TitleBundleFlagArgs(loginSource, loginExtraData))
                            popBackStackTo(SettingsFragment.getFragmentTag(), false)
                        }
                    }
                }, HttpErrorToastHandler(this, true, true)))
    }

    /**
     * Logs in with auth approach mobile_without_weixin. The new-user flag from the header is not
     * used; the token goes straight to loginWithAuthToken as a mobile login.
     */
    private fun loginWithMobileWithoutWeixin(mobile: String?, verificationCode: String?) {
        if (mobile != null && mobile.isNotEmpty() && verificationCode != null && verificationCode.isNotEmpty()) {
            addSubscription(bindUntilDestroy(requestTokenDetailWithRetrieve(buildLoginRequest("mobile_without_weixin", null, mobile, verificationCode)))
                    .doOnError { setupBackButton() }
                    .subscribe({ zipData2 ->
                        loginWithAuthToken(zipData2.first, false)
                    }, object : HttpErrorToastHandler(this@VerificationCodeFragment, true, true) {
                        override fun onHttpError(statusCode: Int, apiError: ApiError?) {
                            if (!handleHttpError(statusCode, apiError)) {
                                super.onHttpError(statusCode, apiError)
                            }
                        }
                    }))
        } else {
            setupBackButton()
        }
    }

    /**
     * A non-2xx response becomes an HttpException, so HttpErrorToastHandler gets the status code.
     * The flag is true when the is_new_user header equals "true" in any case, e.g. "TRUE"; a
     * missing header gives false.
     */
    private fun requestTokenDetailWithRetrieve(b: LoginRequest): Observable<Pair<OAuthToken?, Boolean>> {
        return requestTokenDetail(b)
                .flatMap { tokenDetailResponse ->
                    if (tokenDetailResponse.isSuccessful) {
                        val isNewUser = tokenDetailResponse.headers().get("is_new_user")
                        val first = tokenDetailResponse.body()
                        val second = "true".equals(isNewUser, true)

                        Observable.just(Pair(first, second))
                    } else {
                        Observable.error<Pair<OAuthToken?, Boolean>>(HttpException(tokenDetailResponse))
                    }
                }
    }

    /**
     * A 401 user_not_found offers Weixin binding in mobile_register mode instead of a toast; other
     * errors go through handleHttpError.
     */
    private fun loginWithMobile(mobile: String?, verificationCode: String?) {
        if (mobile != null && mobile.isNotEmpty() && verificationCode != null && verificationCode.isNotEmpty()) {
            addSubscription(bindUntilDestroy(requestAuthToken(buildLoginRequest("mobile", null, mobile, verificationCode)))
                    .doOnError { setupBackButton() }
                    .subscribe({ token ->
                        loginWithMobileToken(token)
                    }, object : HttpErrorToastHandler(this@VerificationCodeFragment, true, true) {
                        override fun onHttpError(statusCode: Int, apiError: ApiError?) {
                            when {
                                statusCode == 401 && "user_not_found" == apiError?.code -> {
                                    BindWeixinDialogFragment.newInstance(getPageId(), loginSource, loginExtraData, "mobile_register").showDialog()
                                }
                                else -> {
                                    if (!handleHttpError(statusCode, apiError)) {
                                        super.onHttpError(statusCode, apiError)
                                    }
                                }
                            }
                        }
                    }))
        } else {
            setupBackButton()
        }
    }

    /**
     * The session is committed only when the account already has Weixin bound. Otherwise the token
     * is handed to BindWeixinDialogFragment and nothing is stored yet.
     */
    private fun loginWithMobileToken(token: OAuthToken?) {
        if (token != null) {
            addSubscription(bindUntilDestroy(requestUserInfo(token))
                    .doOnTerminate { setupBackButton() }
                    .subscribe({ account ->
                        if (account != null) {
                            if (account.isWxBound == true) {
                                UserSession.setToken(token)
                                UserSession.setAccount(account)
                                RxBus.post(TitleBundleFlagArgs(loginSource, loginExtraData))
                                PrefsStore.instance.putString("last_login_type", "mobile")
                            } else {
                                BindWeixinDialogFragment.newInstance(getPageId(), loginSource, loginExtraData, "mobile_login", token).showDialog()
                            }
                        }
                    }, HttpErrorToastHandler(this, true, true)))
        } else {
            setupBackButton()
        }
    }

    /**
     * Commits the token and account whenever an account comes back, and records weixin as the last
     * login type.
     */
    private fun loginWithWeixinToken(token: OAuthToken?) {
        if (token != null) {
            addSubscription(bindUntilDestroy(requestUserInfo(token))
                    .doOnTerminate { setupBackButton() }
                    .subscribe({ account ->
                        if (account != null) {
                            UserSession.setToken(token)
                            UserSession.setAccount(account)
                            RxBus.post(TitleBundleFlagArgs(loginSource, loginExtraData))
                            PrefsStore.instance.putString("last_login_type", "weixin")
                        }
                    }, HttpErrorToastHandler(this, true, true)))
        } else {
            setupBackButton()
        }
    }

    /**
     * serverDate is written inside flatMap and read in subscribe. This works because flatMap
     * handles the response before its result reaches the subscriber. The new-account flag in
     * TitleBundleFlagArgs comes from isRecentlyCreated.
     */
    private fun loginWithAuthToken(token: OAuthToken?, fromWeixin: Boolean) {
        if (token != null) {
            var serverDate: Date? = null
            addSubscription(bindUntilDestroy(requestUserDetail(token).flatMap { response ->
                if (response.isSuccessful) {
                    serverDate = response.headers().getDate("Date")
                    Observable.just(response.body())
                } else {
                    Observable.error<UserDetail?>(HttpException(response))
                }
            })
                    .doOnTerminate { setupBackButton() }
                    .subscribe({ account ->
                        if (account != null) {
                            UserSession.setToken(token)
                            UserSession.setAccount(account)
                            RxBus.post(TitleBundleFlagArgs(loginSource, loginExtraData, isRecentlyCreated(account, serverDate)))
                            PrefsStore.instance.putString("last_login_type", if (fromWeixin) "weixin" else "mobile")
                        }
                    }, HttpErrorToastHandler(this, true, true)))
        } else {
            setupBackButton()
        }
    }

    /**
     * Both account requests send "JWT <accessToken>" as the Authorization header. This one returns
     * only the body.
     */
    private fun requestUserInfo(token: OAuthToken): Observable<UserDetail> = RetrofitClient.getInstance().createClientWithHeaders(hashMapOf("Authorization" to String.format("%s %s", "JWT", token.accessToken))).create(AccountApi::class.java).getAccount(null).subscribeOn(Schedulers.io())

    /**
     * Returns the whole Response so loginWithAuthToken can read the server's Date header.
     */
    private fun requestUserDetail(token: OAuthToken): Observable<Response<UserDetail>> = RetrofitClient.getInstance().createClientWithHeaders(hashMapOf("Authorization" to String.format("%s %s", "JWT", token.accessToken))).create(AccountApi::class.java).getAccountResponse(null).subscribeOn(Schedulers.io())

    // An account created less than a minute before the server's response time counts as new
    private fun isRecentlyCreated(account: UserDetail, date: Date?): Boolean {
        // A dateCreated that does not match the pattern gives null, and the account is then not
        // counted as new.
        val createdTime = try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
            formatter.parse(account.dateCreated)
        } catch (exception: ParseException) {
            null
        }

        return if (createdTime != null && date != null) {
            // Example: server time 10:00:30, created 10:00:00, so the interval is 30000 ms, which
            // is under 60000, giving true.
            val interval = date.time - createdTime.time

            interval < 60 * 1000
        } else {
            false
        }
    }

    /**
     * Creates or logs into an account with the Weixin token plus the phone and code, using both_gp
     * on GP builds. If either side is already bound elsewhere, BindMobileFailureFragment opens.
     */
    private fun bindWeixinAccount(weixinTokenResponse: WeixinTokenResponse?, mobile: String?, verificationCode: String?) {
        if (weixinTokenResponse != null && mobile != null && mobile.isNotEmpty() && verificationCode != null && verificationCode.isNotEmpty()) {
            addSubscription(bindUntilDestroy(requestTokenDetailWithRetrieve(buildLoginRequest(if (AppUtils.isGpVersion()) "both_gp" else "both", weixinTokenResponse, mobile, verificationCode)))
                    .doOnError { setupBackButton() }
                    .subscribe({ zipData2 ->
                        loginWithWeixinToken(zipData2.first)
                    }, object : HttpErrorToastHandler(this@VerificationCodeFragment, true, true) {
                        override fun onHttpError(statusCode: Int, errorBody: ApiError?) {
                            when (errorBody?.code) {
                                "already_bind_weixin", "mobile_already_bound_other" -> {
                                    BindMobileFailureFragment.newInstance(null).start()
                                }
                                else -> if (!handleHttpError(statusCode, errorBody)) {
                                    super.onHttpError(statusCode, errorBody)
                                }
                            }
                        }
                    }))
        } else {
            setupBackButton()
        }
    }

    /**
     * Binds the mobile to the account behind tokenDetail. A true ok logs in with that token, and
     * loginWithWeixinToken closes the dialog. Otherwise DoubleAccountFragment opens and the dialog
     * is closed here.
     */
    private fun bindWeixinWithMobile(token: OAuthToken?, mobile: String?, code: String?) {
        if (token != null && (mobile != null && mobile.isNotEmpty() && code != null && code.isNotEmpty())) {
            val loginRequest = hashMapOf("Authorization" to String.format("%s %s", "JWT", token.accessToken))
            val request = MobileBindRequest()
            request.setMobile(mobile)
            request.setCode(code)

            addSubscription(bindUntilDestroy(ApiClient.getInstance().withHeaders(loginRequest).create(AccountService::class.java).bindMobile(null, request).subscribeOn(Schedulers.io()))
                    .doOnError { setupBackButton() }
                    .subscribe({ result ->
                        if (result != null) {
                            if (result.ok == true) {
                                loginWithWeixinToken(token)
                            } else {
                                DoubleAccountFragment.newInstance("微信", result, token.accessToken).start()
                                setupBackButton()
                            }
                        }
                    }, object : HttpErrorToastHandler(this@VerificationCodeFragment, true, true) {
                        override fun onHttpError(statusCode: Int, apiError: ApiError?) {
                            if (!handleHttpError(statusCode, apiError)) {
                                super.onHttpError(statusCode, apiError)
                            }
                        }
                    }))
        } else {
            setupBackButton()
        }
    }

    /**
     * All three strings must be non-empty. The Weixin auth code is first exchanged for an access
     * token, then combined with the phone and SMS code into a both or both_gp login. Only the
     * OAuth token from the Triple is used next.
     */
    private fun bindMobileWithWeixin(mobile: String?, verificationCode: String?, code: String?) {
        if (mobile != null && mobile.isNotEmpty() && verificationCode != null && verificationCode.isNotEmpty() && code != null && code.isNotEmpty()) {
            addSubscription(bindUntilDestroy(WeixinHelper.getInstance().getAccessToken(code)
                    .flatMap { weixinTokenResponse ->
                        val loginType = if (AppUtils.isGpVersion()) "both_gp" else "both"
                        requestTokenDetailWithRetrieve(buildLoginRequest(loginType, weixinTokenResponse, mobile, verificationCode))
                                .map { zipData2 -> Triple(weixinTokenResponse, zipData2.first, zipData2.second) }
                    })
                    .doOnError { setupBackButton() }
                    .subscribe({ zipData3 ->
                        loginWithAuthToken(zipData3.second, true)
                    }, object : HttpErrorToastHandler(this@VerificationCodeFragment, true, false) {
                        override fun onHttpError(statusCode: Int, apiError: ApiError?) {
                            when (apiError?.code) {
                                "already_bind_mobile" -> {
                                    BindWeixinFailureFragment.newInstance("").start()
                                }
                                else -> {
                                    if (!handleHttpError(statusCode, apiError)) {
                                        super.onHttpError(statusCode, apiError)
                                    }
                                }
                            }
                        }
                    }))
        } else {
            setupBackButton()
        }
    }

    companion object {

        /**
         * Used by the flows without Weixin data; tempTokenDetail feeds the Authorization header
         * for dismiss_mobile and change_mobile_first.
         */
        fun newInstance(loginSource: String?, loginExtraData: Bundle?, mobileVerificationCodeType: String,
                        mobile: String, isFromDoubleAccount: Boolean, tempTokenDetail: String?): VerificationCodeFragment {
            val bundle = Bundle()
            bundle.putString("login-source", loginSource)
            bundle.putBundle("login-extra-data", loginExtraData)
            bundle.putString("verification_code_type", mobileVerificationCodeType)
            bundle.putBoolean("is_from_double_account", isFromDoubleAccount)
            bundle.putString("mobile", mobile)
            bundle.putString("temp_token_detail", tempTokenDetail)
            val fragment = VerificationCodeFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Each object is stored as JSON. Gson writes a null object as "null", which
         * onReadArguments parses back to null, so absent data round-trips as null. The temporary
         * token and the double-account flag are not set here.
         */
        fun newInstanceWithAuthData(loginSource: String?, loginExtraData: Bundle?, mobileVerificationCodeType: String,
                                    mobile: String, error: ApiError?, weixinAccessToken: WeixinTokenResponse?,
                                    tokenDetail: OAuthToken?): VerificationCodeFragment {
            val gson = Gson()
            val bundle = Bundle()
            bundle.putString("login-source", loginSource)
            bundle.putBundle("login-extra-data", loginExtraData)
            bundle.putString("verification_code_type", mobileVerificationCodeType)
            bundle.putString("mobile", mobile)
            bundle.putString("error", gson.toJson(error))
            bundle.putString("weixin_access_token", gson.toJson(weixinAccessToken))
            bundle.putString("token_detail", gson.toJson(tokenDetail))
            val fragment = VerificationCodeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
