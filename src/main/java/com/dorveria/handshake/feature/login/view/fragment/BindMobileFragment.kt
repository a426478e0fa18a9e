/*
 * Collects a mobile number with a selectable country calling code and asks the account service to
 * send a verification code to it, as a step in binding or changing the account's mobile. Arguments
 * built by newInstance are read back in onReadArguments, with the two token objects carried
 * through the Bundle as Gson JSON. Text changes and country-code changes both set the enabled
 * state of the next button. Requests are guarded by sendingCode. Results lead to
 * VerificationCodeFragment, to an inline error, or to a captcha dialog whose ticket comes back
 * over RxBus to retry the request.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.events.CaptchaResultEvent
import com.dorveria.handshake.events.GlobalRoamingEvent
import com.dorveria.handshake.net.api.RequestHeaders as MentorAPIHeadersHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.auth.model.WeixinTokenResponse
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.router.activity.roaming.Navigator
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.RecognizeCaptchaDialogFragment
import com.dorveria.handshake.network3.ApiClient
import com.dorveria.handshake.network.model2.MobileTokenRequest
import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.network.model2.OkResult
import com.dorveria.handshake.network.service.AccountService
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

class BindMobileFragment : FDFragment() {

    /**
     * The view fields are filled in onInitViews, and clearViews sets all of them to null except
     * countryCodeView.
     */
    private var mobileEditText: EditText? = null
    private var clearButton: ImageView? = null
    private var nextButton: TextView? = null
    private var countryCodeView: TextView? = null
    private var loginSource: String? = null
    private var loginExtraData: Bundle? = null
    private var verificationCodeType: String? = null
    private var weixinAccessToken: WeixinTokenResponse? = null
    private var tokenDetail: OAuthToken? = null

    /**
     * True while a verification request is in flight. requestVerificationCode returns early while
     * it is set, and doAfterTerminate clears it after success or error, so repeated taps or a
     * captcha event cannot start a second request in parallel.
     */
    private var sendingCode: Boolean = false

    // 当前国家代码
    private var countryCode: String = "86"

    companion object {
        /**
         * The fully qualified class name, which getClassName also returns.
         */
        val TAG = BindMobileFragment::class.java.name

        /**
         * Packs the arguments into a Bundle, with the two token objects stored as JSON strings.
         * Gson writes a null token as the text "null", and onReadArguments parses that back to
         * null.
         */
        fun newInstance(loginSource: String?,
                        loginExtraData: Bundle?,
                        mobileVerificationCodeType: String, weixinAccessToken: WeixinTokenResponse?, tokenDetail: OAuthToken?): BindMobileFragment {
            val gson = Gson()
            val bundle = Bundle()
            bundle.putString("login-source", loginSource)
            bundle.putBundle("login-extra-data", loginExtraData)
            bundle.putString("verification_code_type", mobileVerificationCodeType)
            bundle.putString("weixin_access_token", gson.toJson(weixinAccessToken))
            bundle.putString("token_detail", gson.toJson(tokenDetail))
            val fragment = BindMobileFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun getClassName(): String {
            return TAG
        }
    }

    /**
     * These anonymous-style TypeToken subclasses give Gson the full target type when
     * onReadArguments deserializes the argument JSON.
     */
    class WeixinAccessTokenType : TypeToken<WeixinTokenResponse>()

    class TokenDetailType : TypeToken<OAuthToken>()

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        countryCodeView = findView<TextView>(R.id.tv_global_roaming)
        mobileEditText = findView<EditText>(R.id.et_mobile)
        clearButton = findView<ImageView>(R.id.iv_clear)
        nextButton = findView<TextView>(R.id.tv_next)

        val subTitleView = findView<TextView>(R.id.tv_sub_title)
        /**
         * verificationCodeType is filled in onReadArguments, so this title depends on the
         * arguments being read before views are initialised. Any value other than
         * change_mobile_first gets the bind title.
         */
        if ("change_mobile_first" == verificationCodeType) {
            subTitleView?.apply { this.text = "修改手机号" }
        } else {
            subTitleView?.apply { this.text = "绑定手机号" }
        }

        addMobileTextWatcher()
        clearButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewID: Int, v: View) {
                // Setting null text fires afterTextChanged with an empty Editable, which hides
                // this clear button and disables next.
                mobileEditText?.setText(null)
            }
        })
        nextButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewID: Int, v: View) {
                requestVerificationCode()
            }
        })

        countryCodeView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewID: Int, v: View) {
                Navigator.toGlobalRoaming(getActivity())
                // Registering hashId ties the roaming screen's result to this fragment. The
                // subscription in onInitSubscriptions keeps only events whose pageId equals this
                // hashId.
                Navigator.registerRequester(hashId, true)
            }
        })

        /**
         * Sets the +code label and the next button's starting state before anything is typed. With
         * the default 86 and an empty field, the button starts disabled.
         */
        updateCountryCodeViews()
    }

    override fun clearViews() {
        super.clearViews()
        mobileEditText = null
        clearButton = null
        nextButton = null
        // Hides the soft keyboard while the views are being released.
        KeyboardUtils.hideKeyboardFromActivity(activity)
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        loginSource = getArguments()?.getString("login-source")
        loginExtraData = getArguments()?.getBundle("login-extra-data")
        verificationCodeType = getArguments()?.getString("verification_code_type")

        val gson = Gson()
        try {
            // Gson returns null for a missing string or for the text "null". Malformed JSON throws
            // JsonSyntaxException, which leaves the token null rather than failing the screen.
            weixinAccessToken = gson.fromJson<WeixinTokenResponse>(getArguments()?.getString("weixin_access_token"), WeixinAccessTokenType().type)
        } catch (e: JsonSyntaxException) {
            weixinAccessToken = null
        }

        try {
            tokenDetail = gson.fromJson<OAuthToken>(getArguments()?.getString("token_detail"), TokenDetailType().type)
        } catch (e: JsonSyntaxException) {
            tokenDetail = null
        }

        // Resets the in-flight flag whenever arguments are re-read, so a recreated fragment can
        // send again.
        sendingCode = false

        // 埋点
        tracker.pageName = "绑定手机号"
        tracker.track()
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // 国家代码选择事件
        addSubscription(bindToLifecycle(RxBus.observe(GlobalRoamingEvent::class.java))
                .filter(object : Func1<GlobalRoamingEvent, Boolean> {
                    override fun call(event: GlobalRoamingEvent): Boolean {
                        // Only roaming results requested by this instance through
                        // registerRequester change the code. Events answering other pages are
                        // dropped.
                        return hashId == event.pageId
                    }
                })
                .subscribe(object : Action1<GlobalRoamingEvent> {
                    override fun call(event: GlobalRoamingEvent) {
                        // Refreshing here updates the label and re-checks the next button for the
                        // new code without waiting for a text change.
                        countryCode = event.globalRoaming
                        updateCountryCodeViews()
                    }
                }, IgnoreThrowableAction()))

        // 验证码识别结果事件
        addSubscription(bindToLifecycle(RxBus.observe(CaptchaResultEvent::class.java))
                .filter(object : Func1<CaptchaResultEvent, Boolean> {
                    override fun call(event: CaptchaResultEvent): Boolean {
                        // The captcha dialog is opened with this fragment's hashId, so only its
                        // own result passes. The ticket becomes the token of a fresh request.
                        return event.pageId == hashId
                    }
                })
                .subscribe(object : Action1<CaptchaResultEvent> {
                    override fun call(event: CaptchaResultEvent) {
                        requestVerificationCode(event.ticket)
                    }
                }, IgnoreThrowableAction()))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_mobile
    }

    private fun addMobileTextWatcher() {
        mobileEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val clearButton = clearButton
                val nextButton = nextButton
                if (clearButton == null || nextButton == null) {
                    return
                }
                // The clear button shows only while the field holds any text.
                clearButton.visibility = if (s.length > 0) View.VISIBLE else View.GONE

                // For code 86 the field is capped at 11 characters and next is enabled only at
                // exactly 11, so "1380000" (7 characters) leaves it disabled. Other codes allow up
                // to 20 characters and enable next for any non-empty input. The filter array is
                // replaced on every edit, so it follows the code in effect at the last change.
                if ("86" == countryCode) {
                    mobileEditText?.filters = arrayOf<InputFilter>(MobileLengthFilter(11))
                    nextButton.isEnabled = s.length == 11
                } else {
                    mobileEditText?.filters = arrayOf<InputFilter>(ForeignLengthFilter(20))
                    nextButton.isEnabled = s.length > 0
                }

            }
        })
    }

    /**
     * 拼接国家代码和手机号
     */
    private val fullMobile: String?
        get() {
            var mobile: String? = null
            if (mobileEditText != null) {
                // Code 86 sends the bare digits. Any other code is prefixed with "+" and the code,
                // so code 44 with text 7000 gives "+447000". The result is null only when the
                // field view has been cleared.
                mobile = if ("86" == countryCode) mobileEditText!!.text.toString() else "+" + countryCode + mobileEditText!!.text
            }
            return mobile
        }

    private fun updateCountryCodeViews() {
        countryCodeView?.apply {
            text = String.format("+%s", countryCode)
        }

        if ("86" == countryCode) {
            nextButton?.apply {
                // Same rule as the text watcher: exactly 11 characters for 86, at least one for
                // any other code.
                isEnabled = mobileEditText!!.text.length == 11
            }
        } else {
            nextButton?.apply {
                isEnabled = mobileEditText!!.text.length > 0
            }
        }
    }

    /**
     * token is null on a first attempt and carries the captcha ticket when called from the
     * CaptchaResultEvent subscription.
     */
    private fun requestVerificationCode(token: String? = null) {
        val mobile = fullMobile
        // A null or empty number, or a request already in flight, makes this call a no-op.
        if (mobile.isNullOrEmpty() || sendingCode) {
            return
        }
        sendingCode = true

        val verificationBody = MobileTokenRequest().apply {
            setMobile(mobile)
            setToken(token)
        }

        // Sends the number and the optional token with the auth headers, subscribing on the io
        // scheduler.
        addSubscription(bindToLifecycle(ApiClient.getInstance()
                .withHeaders(MentorAPIHeadersHelper.getInstance().getAuthHeaders())
                .create(AccountService::class.java)
                .requestMobileVerification(null, verificationBody)
                .subscribeOn(rx.schedulers.Schedulers.io()))
                .doAfterTerminate(object : Action0 {
                    override fun call() {
                        // Runs after either success or error, which allows a new request again.
                        sendingCode = false
                    }
                })
                .subscribe(object : Action1<OkResult> {
                    override fun call(okResult: OkResult) {
                        showShortToast("获取验证码成功！")
                        // The first step of a mobile change moves on to change_mobile_second on
                        // the code-entry screen. Other types pass through unchanged and must be
                        // non-null here.
                        if ("change_mobile_first" == verificationCodeType) {
                            VerificationCodeFragment.newInstanceWithAuthData(loginSource, loginExtraData, "change_mobile_second",
                                    mobile, null, weixinAccessToken, tokenDetail).postShowEvent()
                        } else {
                            VerificationCodeFragment.newInstanceWithAuthData(loginSource, loginExtraData, verificationCodeType!!,
                                    mobile, null, weixinAccessToken, tokenDetail).postShowEvent()
                        }
                    }
                }, object : HttpErrorToastHandler(this@BindMobileFragment, true, true) {
                    override fun onHttpError(code: Int, apiError: ApiError?) {
                        // invalid_mobile keeps the user on this screen and shows the server's
                        // message.
                        if (apiError != null && "invalid_mobile" == apiError.getCode()) {
                            showError(apiError.getMessage())
                        } else if (apiError != null && ("frequency_limit_exceeded" == apiError.getCode() ||
                                        "times_limit_exceeded" == apiError.getCode())) {
                            // When a rate limit is hit, the flow still moves to the code-entry
                            // screen and hands over the apiError. The same change_mobile_first to
                            // change_mobile_second mapping applies.
                            VerificationCodeFragment.newInstanceWithAuthData(loginSource, loginExtraData,
                                    if ("change_mobile_first" == verificationCodeType) "change_mobile_second" else verificationCodeType!!,
                                    mobile, apiError, weixinAccessToken, tokenDetail).postShowEvent()
                        } else if (("global_limit_exceeded" == (apiError?.getCode()))) {
                            // global_limit_exceeded asks for a captcha. The dialog is keyed by
                            // hashId, so its CaptchaResultEvent reaches the subscription in
                            // onInitSubscriptions, which retries with the ticket.
                            RecognizeCaptchaDialogFragment.newInstance(hashId).showDialog()
                        } else {
                            // Any other code, or a null apiError, falls back to
                            // HttpErrorToastHandler's default handling.
                            super.onHttpError(code, apiError)
                        }
                    }
                }))
    }

    /**
     * Plain LengthFilter subclasses: the separate domestic and foreign types add nothing beyond
     * the maximum passed in.
     */
    class MobileLengthFilter(max: Int) : InputFilter.LengthFilter(max)

    class ForeignLengthFilter(max: Int) : InputFilter.LengthFilter(max)
}
