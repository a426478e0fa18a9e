/*
 * Collects a phone number, requests a verification code for it, and moves the user on to the
 * verification-code screen. onReadArguments reads the login source and extra bundle, onInitViews
 * looks up and wires the views, and onInitSubscriptions listens on RxBus for country-code and
 * captcha results tagged with this page's hashId. The text watcher and updateViews both derive the
 * Next button's enabled state from countryCode and the input length. sendVerificationCode is
 * shared by the Next button and the captcha result, and the requesting flag keeps a single request
 * in flight.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.router.activity.roaming.Navigator
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.RecognizeCaptchaDialogFragment
import com.dorveria.handshake.events.CaptchaResultEvent
import com.dorveria.handshake.events.GlobalRoamingEvent
import com.dorveria.handshake.net.api.RequestHeaders as MentorAPIHeadersHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TextArgs
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.network3.ApiClient
import com.dorveria.handshake.network.model2.MobileTokenRequest
import com.dorveria.handshake.network.service.AccountService
import com.dorveria.handshake.net.model.ErrorResponse as ApiError

class MobileLoginFragment : FDFragment(), BackPressHandler {

    companion object {

        val TAG: String = MobileLoginFragment::class.java.name

        /**
         * Both values may be null. They are stored under the keys that onReadArguments and
         * getAnimationAttrs read back.
         */
        fun newInstance(loginSource: String?, loginExtraData: Bundle?): MobileLoginFragment {
            val args = Bundle()
            args.putString("login-source", loginSource)
            args.putBundle("login-extra-data", loginExtraData)
            val fragment = MobileLoginFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var clearView: ImageView? = null
    private var nextButton: TextView? = null
    /**
     * Set just before a request starts and cleared in doAfterTerminate, so taps made while a
     * request is running are dropped.
     */
    private var requesting: Boolean = false

    /**
     * The value "86" selects the 11-digit rule and sends the number without a prefix. Any other
     * code allows up to 20 characters, enables Next on any non-empty input and prefixes the number
     * with "+code". A GlobalRoamingEvent replaces this value.
     */
    private var countryCode: String? = "86"
    private var countryCodeView: TextView? = null
    private var loginExtraData: Bundle? = null
    private var loginSource: String? = null

    private var phoneEditText: EditText? = null

    /**
     * Derived from the extra bundle in onReadArguments. It decides whether the WeChat entry is
     * shown and whether back posts TextArgs.
     */
    private var hideWeixinLogin: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_mobile_login
    }

    // No transition animations when the WeChat login entrance is hidden
    override fun getAnimationAttrs(): IntArray {
        if (arguments?.getBundle("login-extra-data")?.getBoolean("hide-weixin-login-entrance") == true) {
            return intArrayOf(0, 0, 0, 0)
        }
        return super.getAnimationAttrs()
    }

    /**
     * Attaches a watcher to the phone field that recomputes the clear icon and the Next button
     * after every edit. The watcher does nothing once clearViews has nulled those views.
     */
    private fun setupBackButton() {
        if (phoneEditText != null) {
            phoneEditText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                }

                override fun afterTextChanged(editable: Editable) {
                    if (clearView == null || nextButton == null) {
                        return
                    }
                    updateInputState(editable)
                }
            })
        }
    }

    /**
     * The length filter is rebuilt on every edit from the current countryCode. With "86", the 11th
     * digit enables Next and a 12th is rejected by the filter. With "44", a single character
     * enables Next and input stops at 20 characters.
     */
    private fun updateInputState(editable: Editable) {
        if (phoneEditText != null) {
            // Assigning the array replaces any filters set earlier instead of adding to them.
            phoneEditText!!.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(if (countryCode == "86") 11 else 20) {})
        }
        if (clearView != null) {
            clearView!!.visibility = if (editable.length > 0) View.VISIBLE else View.GONE
        }
        if (nextButton != null) {
            nextButton!!.isEnabled = if (countryCode == "86") editable.length == 11 else editable.isNotEmpty()
        }
    }

    /**
     * Setting null text fires the watcher, which hides this icon and disables Next.
     */
    private fun bindClearButton() {
        if (clearView != null) {
            clearView!!.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(i: Int, view: View) {
                    if (phoneEditText != null) {
                        phoneEditText!!.setText(null)
                    }
                }
            })
        }
    }

    private fun bindNextButton() {
        // Registers the button with the tracker under its element_content label before the click
        // listener is set.
        SensorsTracker.trackEvent(nextButton, tracker, HashMap<String, Any>().apply {
            put("element_content", "下一步")
        })
        if (nextButton != null) {
            nextButton!!.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(i: Int, view: View) {
                    // Called with no token. Only the captcha path passes one.
                    sendVerificationCode()
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateViews() {
        if (countryCodeView != null) {
            countryCodeView!!.text = "+$countryCode"
        }
        if (nextButton != null) {
            nextButton!!.isEnabled = if (countryCode == "86") {
                phoneEditText != null && phoneEditText!!.text != null && phoneEditText!!.text.length == 11
            } else {
                phoneEditText != null && phoneEditText!!.text != null && phoneEditText!!.text.isNotEmpty()
            }
        }
    }

    /**
     * Nulling these references turns the null-checked listeners and the watcher into no-ops after
     * the views are released.
     */
    override fun clearViews() {
        super.clearViews()
        phoneEditText = null
        clearView = null
        nextButton = null
        KeyboardUtils.hideKeyboardFromActivity(activity)
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()

        // Only events whose pageId equals hashId are handled. The country-code click registers
        // hashId with Navigator so that the picker's result comes back here.
        addSubscription(bindToLifecycle(RxBus.observe(GlobalRoamingEvent::class.java))
                .filter { globalRoamingEvent: GlobalRoamingEvent -> globalRoamingEvent.pageId == hashId }
                .subscribe({
                    globalRoamingEvent: GlobalRoamingEvent ->
                    run {
                        countryCode = globalRoamingEvent.globalRoaming
                        updateViews()
                    }
                }, IgnoreThrowableAction()))
        // The captcha dialog is opened with hashId when the server reports global_limit_exceeded.
        // Its ticket is passed in as the token, which repeats the request.
        addSubscription(bindToLifecycle(RxBus.observe(CaptchaResultEvent::class.java))
                .filter { captchaResultEvent: CaptchaResultEvent -> captchaResultEvent.pageId == hashId }
                .subscribe({ captchaResultEvent: CaptchaResultEvent -> sendVerificationCode(captchaResultEvent.ticket) }, IgnoreThrowableAction()))
    }

    /**
     * Returns false so the back press is not consumed. When the WeChat entry is hidden, TextArgs
     * with the login source and extra data are posted first.
     */
    override fun onBackPressed(): Boolean {
        if (hideWeixinLogin) {
            RxBus.post(TextArgs(loginSource, loginExtraData))
        }
        return false
    }

    private fun sendVerificationCode(token: String? = null) {
        var mobile: String? = null
        if (phoneEditText != null) {
            // With countryCode "44" and input "7700", mobile becomes "+447700". With "86", the raw
            // input is sent.
            mobile = if (countryCode == "86") phoneEditText!!.text.toString() else "+$countryCode" + phoneEditText!!.text
        }
        // Returns silently when the field is gone, the input is empty, or a request is already
        // running.
        if (mobile == null || mobile.isEmpty() || requesting) {
            return
        }
        requesting = true
        val mobileVerifyRequest = MobileTokenRequest()
        mobileVerifyRequest.setMobile(mobile)
        mobileVerifyRequest.setToken(token)
        // A val copy of mobile that the success and error callbacks capture.
        val finalMobile = mobile
        // The call runs on the io scheduler and is bound to the fragment lifecycle.
        // doAfterTerminate resets requesting after success or error alike.
        addSubscription(bindToLifecycle(ApiClient.getInstance()
                .withHeaders(MentorAPIHeadersHelper.getInstance().authHeaders)
                .create(AccountService::class.java)
                .requestMobileVerification(null, mobileVerifyRequest)
                .subscribeOn(rx.schedulers.Schedulers.io()))
                .doAfterTerminate(rx.functions.Action0 { requesting = false })
                .subscribe({
                    showShortToast("获取验证码成功！")
                    // The source tag "mobile_login", the number and the login context are passed
                    // on to the next screen.
                    VerificationCodeFragment.newInstance(loginSource, loginExtraData, "mobile_login", finalMobile, false, "").postShowEvent()
                }, object : HttpErrorToastHandler(this@MobileLoginFragment, true, true) {

                    // Some error codes are handled here and return early. invalid_mobile shows the
                    // message inline. global_limit_exceeded opens the captcha dialog. Both
                    // rate-limit codes still open the verification screen, with the error
                    // attached. Any other code, or a null body, falls through to the base toast
                    // handling.
                    override fun onHttpError(code: Int, error: ApiError?) {
                        if (error != null) {
                            when (error.code) {
                                "invalid_mobile" -> {
                                    showError(error.message)
                                    return
                                }
                                "global_limit_exceeded" -> {
                                    RecognizeCaptchaDialogFragment.newInstance(hashId).postEmptyEvent()
                                    return
                                }
                                "times_limit_exceeded" -> {
                                    VerificationCodeFragment.newInstanceWithAuthData(loginSource, loginExtraData, "mobile_login", finalMobile, error, null, null).postShowEvent()
                                    return
                                }
                                "frequency_limit_exceeded" -> {
                                    VerificationCodeFragment.newInstanceWithAuthData(loginSource, loginExtraData, "mobile_login", finalMobile, error, null, null).postShowEvent()
                                    return
                                }
                            }
                        }
                        super.onHttpError(code, error)
                    }
                }))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        if (backButton != null) {
            backButton!!.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(i: Int, view: View) {
                    // Tracking runs after goBack, inside the same click.
                    goBack()
                    SensorsTracker.trackClick(tracker, HashMap<String, Any>().apply {
                        put("element_content", "返回")
                    })
                }
            })
        }
        // Next starts disabled until updateViews evaluates the current input.
        countryCodeView = findView(R.id.tv_country_code) as TextView?
        phoneEditText = findView(R.id.et_phone) as EditText?
        clearView = findView(R.id.iv_clear) as ImageView?
        nextButton = findView(R.id.tv_next) as TextView?
        if (nextButton != null) {
            nextButton!!.isEnabled = false
        }
        val weixinLoginView = findView(R.id.tv_weixin_login) as TextView?
        if (weixinLoginView != null) {
            // INVISIBLE hides the entry but keeps its space in the layout.
            weixinLoginView.visibility = if (hideWeixinLogin) View.INVISIBLE else View.VISIBLE
        }
        SensorsTracker.trackEvent(weixinLoginView, tracker, HashMap<String, Any>().apply {
            put("element_content", "微信登录")
        })

        if (weixinLoginView != null) {
            weixinLoginView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(i: Int, view: View) {
                    // If a WeChat login fragment is already on the back stack, the stack is popped
                    // to it. Otherwise this page goes back and a TitleBundleArgs event is posted.
                    if (activity?.supportFragmentManager?.findFragmentByTag(WeixinLoginFragment.TAG) != null) {
                        popToTag(WeixinLoginFragment.TAG, false)
                    } else {
                        goBack()
                        RxBus.post(TitleBundleArgs())
                    }
                }
            })
        }
        val privacyPolicyView = findView(R.id.tv_agreement) as TextView?
        if (privacyPolicyView != null) {
            privacyPolicyView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(i: Int, view: View) {
                    LoginRelatedBrowserFragment.factory.newInstance("https://service.example/webview/agreement").postShowEvent()
                    SensorsEventParams(true).pageName = "示例用户协议"
                }
            })
        }

        val birdAgreementView = findView(R.id.tv_bird_privacy) as TextView?
        if (birdAgreementView != null) {
            // The string resource is formatted with two colour arguments, for plain text and for
            // the link part.
            HtmlFormat.setStringRes(birdAgreementView, R.string.bird_agreement_and_privacy_policy, arrayOf(HtmlFormat.toColorArg(R.color.black_333333), HtmlFormat.toColorArg(R.color.link_blue)), null)
        }
        if (birdAgreementView != null) {
            birdAgreementView.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(i: Int, view: View) {
                    LoginRelatedBrowserFragment.factory.newInstance("https://service.example/webview/privacy").postShowEvent()
                }
            })
        }
        if (countryCodeView != null) {
            countryCodeView!!.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(i: Int, view: View) {
                    Navigator.toGlobalRoaming(activity)
                    // hashId is registered as the requester, so the roaming event that comes back
                    // passes the filter in onInitSubscriptions.
                    Navigator.registerRequester(hashId, true)
                }
            })
        }
        // Runs after all lookups, so the country code label and the Next state reflect any text
        // already in the field.
        updateViews()
        // The watcher and the two button listeners are attached only after updateViews has set the
        // initial state.
        setupBackButton()
        bindClearButton()
        bindNextButton()
    }

    /**
     * Derives hideWeixinLogin from the extra bundle. It is false when no bundle was passed.
     * onInitViews and onBackPressed read that flag.
     */
    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)

        if (arguments != null) {
            loginSource = arguments!!.getString("login-source")
            loginExtraData = arguments!!.getBundle("login-extra-data")
        }
        hideWeixinLogin = if (loginExtraData != null) loginExtraData!!.getBoolean("hide-weixin-login-entrance") else false
        // The page name is set before track() so the page-view event carries it.
        tracker.pageName = "手机登录"
        tracker.track()
    }
}
