/*
 * Drives a one-key phone login for a GKActivity, plus the follow-up step of binding or logging in
 * with Weixin. Once it observes an activity, it listens on RxBus for three events: login requests,
 * post-login choices and Weixin authorization results. The last two are filtered to this
 * instance's hash code. A login request opens the one-key auth page with a custom entrance layout.
 * A successful token then goes through performFlashLogin, which chains an optional Weixin token
 * fetch, a JWT login and an account fetch. finishLogin then either stores the session or asks the
 * user to bind Weixin, with pendingPhone and pendingLoginEvent carrying the flash token and
 * original request between that prompt and the later callbacks.
 */
package com.dorveria.handshake.feature.common.model.helper

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.ActionListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.TaggedValue
import com.dorveria.handshake.common.util2.AppUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.login.view.dialogfragment.BindWeixinDialogFragment
import com.dorveria.handshake.feature.login.view.dialogfragment.MessageDialogFragment
import com.dorveria.handshake.feature.login.view.fragment.BindWeixinFailureFragment
import com.dorveria.handshake.feature.login.view.fragment.MobileLoginFragment
import com.dorveria.handshake.feature.login.view.fragment.WeixinLoginFragment
import com.dorveria.handshake.feature.shanyan.controller.OneKeyLoginEvent
import com.dorveria.handshake.mentorauthv1.ApiClient
import com.dorveria.handshake.auth.api.WeixinAuthService
import com.dorveria.handshake.auth.model.WeixinTokenResponse
import com.dorveria.handshake.mentorauthv2.Mentorauthv2NetManager
import com.dorveria.handshake.network.service.AccountService
import com.dorveria.handshake.network.model2.LoginRequest
import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.net.api.RequestHeaders
import com.dorveria.handshake.events.IntBooleanEvent
import com.dorveria.handshake.network.util.JsonHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response

/**
 * Must be added as an observer of a GKActivity's lifecycle; until ON_CREATE arrives no listeners
 * exist and every activity-dependent call does nothing.
 */
class LoginHelper : LifecycleObserver {

    /**
     * Held weakly so this helper does not keep a destroyed activity alive; the activity getter
     * reads through it and yields null after onDestroy.
     */
    private var activityRef: WeakReference<GKActivity>? = null

    /**
     * Holds the flash token (not a phone number) of a login that is waiting on the bind-Weixin
     * choice; it is only meaningful together with pendingLoginEvent.
     */
    private var pendingPhone: String? = null
    /**
     * The login request that started the pending flow, replayed when the user's choice or the
     * Weixin result arrives.
     */
    private var pendingLoginEvent: TitleBundleArgs? = null

    /**
     * Routing key passed to BindWeixinDialogFragment and WeixinHelper; replies carrying this value
     * are the only ones the filters in registerEventListeners let through.
     */
    private val identity: Int
        get() = hashCode()
    private val activity: GKActivity?
        get() = this.activityRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // If the owner is not a GKActivity the reference holds null, so registerEventListeners
        // below subscribes to nothing.
        this.activityRef = WeakReference(owner as? GKActivity?)
        registerEventListeners()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // After this, callbacks still in flight see a null activity, and their toasts, dialogs and
        // fragment lookups are skipped.
        this.activityRef?.clear()
        this.activityRef = null
    }

    /**
     * All three subscriptions are wrapped with the activity's bindLifecycle and addSubscription
     * and use IgnoreThrowableAction for errors.
     */
    private fun registerEventListeners() {
        activity?.run {
            addSubscription(bindLifecycle(RxBus.observe(TitleBundleArgs::class.java))
                    .subscribe(object : SafeAction<TitleBundleArgs>() {
                        override fun handle(loginEvent: TitleBundleArgs) {
                            // Prevents opening the one-key page on top of a Weixin or mobile login
                            // fragment that is already showing.
                            if (isLoginPageShown()) return

                            activity?.run {
                                showOneKeyLogin(this, loginEvent)
                            }
                        }
                    }, IgnoreThrowableAction()))

            // Delivers the answer from the bind-Weixin dialog; value must equal identity, so
            // dialogs opened by another helper instance are ignored.
            addSubscription(bindLifecycle(RxBus.observe(IntBooleanEvent::class.java))
                    .filter { it.value == identity }
                    .subscribe({ postLoginEvent ->
                        handlePostLogin(postLoginEvent)
                    }, IgnoreThrowableAction()))

            // Delivers the Weixin authorization result requested through WeixinHelper with this
            // instance's identity.
            addSubscription(bindLifecycle(RxBus.observe(TaggedValue::class.java))
                    .filter { it.number == identity }
                    .subscribe(object : SafeAction<TaggedValue>() {
                        override fun handle(weixinOAuthBackEvent: TaggedValue) {
                            handleWeixinAuthBack(weixinOAuthBackEvent)
                        }
                    }, IgnoreThrowableAction()))
        }

    }

    /**
     * Checks the two fallback login fragments by tag; the result is false when the activity is
     * gone, since both lookups then yield null.
     */
    private fun isLoginPageShown(): Boolean {
        val weixinLoginFragment = activity?.supportFragmentManager
                ?.findFragmentByTag(WeixinLoginFragment.TAG)
        if (weixinLoginFragment != null) {
            return true
        }

        val mobileLoginFragment = activity?.supportFragmentManager
                ?.findFragmentByTag(MobileLoginFragment.TAG)
        if (mobileLoginFragment != null) {
            return true
        }

        return false
    }

    /**
     * Builds the custom entrance view, configures the one-key auth page theme and opens it;
     * success continues in startFlashLogin, and a failed page open falls back via
     * OpenLoginAuthCallback.
     */
    private fun showOneKeyLogin(context: Context, args: TitleBundleArgs) {
        // Shared mutable agreement flag: the two custom buttons read it, and PrivacyCheckListener
        // writes it. It starts true to match setPrivacyState(true) below.
        val checkStatus = Ref.BooleanRef().apply { element = true }


        // The layout is chosen by getLoginEntranceLayout, so both layouts are expected to contain
        // the ids looked up below; any missing view is simply skipped by the safe calls.
        val layout = LayoutInflater.from(context).inflate(getLoginEntranceLayout(args), null)

        val relParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        relParams.setMargins(0, 0, 0, 0)
        layout?.layoutParams = relParams

        val mobileLoginView = layout?.findViewById<View>(R.id.iv_mobile_alarm_dialog)
        mobileLoginView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // Reads checkStatus at click time, not when the listener is created, so a later
                // checkbox change is respected.
                handleMobileAgreement(checkStatus.element, args)
            }
        })
        val oneKeyLoginView = layout?.findViewById<View>(R.id.btn_onekey_alarm_dialog)
        oneKeyLoginView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                handleOneKeyAgreement(checkStatus.element, args)
            }
        })

        val feedbackLoginView: ImageView? = layout?.findViewById(R.id.iv_feedback_login)
        val mobileLoginView2: ImageView? = layout?.findViewById(R.id.iv_mobile_login)
        val weixinLoginView: ImageView? = layout?.findViewById(R.id.iv_weixin_login)

        // Written by finishLogin. Exactly one hint image is shown for "mobile", "weixin" or
        // "flash", and none for a missing or unknown value.
        val lastLoginType = PrefsStore.getString("last_login_type")
        when (lastLoginType) {
            "mobile" -> {
                feedbackLoginView?.visibility = View.GONE
                mobileLoginView2?.visibility = View.VISIBLE
                weixinLoginView?.visibility = View.GONE
            }
            "weixin" -> {
                feedbackLoginView?.visibility = View.GONE
                mobileLoginView2?.visibility = View.GONE
                weixinLoginView?.visibility = View.VISIBLE
            }
            "flash" -> {
                feedbackLoginView?.visibility = View.VISIBLE
                mobileLoginView2?.visibility = View.GONE
                weixinLoginView?.visibility = View.GONE
            }
            else -> {
                feedbackLoginView?.visibility = View.GONE
                mobileLoginView2?.visibility = View.GONE
                weixinLoginView?.visibility = View.GONE
            }
        }

        // Sizes and offsets are plain numbers handed to the one-key login SDK; offsets are
        // measured from the bottom of the screen.
        val authBuilder = com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig.Builder().apply {
            setAuthBGImgPath(context.getDrawable(R.drawable.login_bg))
            setStatusBarColor(Color.parseColor("#000000"))
            setAuthNavHidden(false)

            setNavReturnImgHidden(false)
            setNavReturnImgPath(context.getDrawable(R.drawable.go_back))
            setNavReturnBtnWidth(23)
            setNavReturnBtnHeight(23)
            setNavReturnBtnOffsetX(13)
            setNavReturnBtnOffsetY(13)
            setNavText(null as String?)
            setLogoWidth(185)
            setLogoHeight(120)

            setLogoOffsetBottomY(488)
            setLogoImgPath(context.getDrawable(R.drawable.logo_new))
            setNumFieldOffsetBottomY(396)
            setNumberColor(Color.parseColor("#8e4f00"))
            setNumberSize(19)
            setNumberBold(true)

            setSloganOffsetBottomY(379)
            setSloganTextColor(Color.parseColor("#c59746"))
            setSloganTextSize(12)
            setLogBtnHeight(47)
            setLogBtnWidth(282)
            setLogBtnOffsetBottomY(315)
            setLogBtnImgPath(context.getDrawable(R.drawable.button_background))

            setLogBtnTextColor(Color.parseColor("#333333"))
            setLogBtnTextSize(16)
            setLogBtnTextBold(true)
            setPrivacyOffsetBottomY(29)

            setPrivacyText("注册表明您同意", "和", "、", "、", "")
            setAppPrivacyOne("示例用户协议", "https://app.example/webview/agreement")
            setAppPrivacyTwo("示例隐私协议", "https://app.example/webview/privacy")
            setAppPrivacyColor(Color.parseColor("#c59746"), Color.parseColor("#825d1b"))
            setPrivacyTextSize(13)
            // Starts with the privacy box checked, which is why checkStatus starts true.
            setPrivacyState(true)
            setUncheckedImgPath(context.getDrawable(R.drawable.unchecked))
            setCheckedImgPath(context.getDrawable(R.drawable.checked))
            setPrivacyNavColor(Color.parseColor("#000000"))
            //自定义添加手机登录按钮
            addCustomView(layout, false, false, null)
        }
        // The theme has to be set before openLoginAuth so the page opens with this configuration
        // and the custom layout.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(authBuilder.build())

        OneKeyLoginManager.getInstance().openLoginAuth(true, OpenLoginAuthCallback(checkStatus, args), object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                DebugLog.debug("LoginHelper", "getOneKeyLoginStatus: code = $code")
                //code==1000为成功
                if (code == 1000) {
                    // If the result cannot be parsed or has no token, token is null and
                    // startFlashLogin returns without doing anything; status codes other than 1000
                    // are only logged.
                    val token = JsonHelper.parseObject(result)?.let { JsonHelper.getString(it, "token") }
                    startFlashLogin(token, args)
                }
            }
        })
    }

    /**
     * Checking the agreement is required. Otherwise the one-key page is closed before the mobile
     * login fragment is shown, so the two pages are not stacked.
     */
    private fun handleMobileAgreement(agreed: Boolean, args: TitleBundleArgs) {
        if (!agreed) {
            activity?.showShortToast("请勾选协议")
        } else {
            OneKeyLoginManager.getInstance().finishAuthActivity()
            MobileLoginFragment.newInstance(args.title, args.bundle).show()
        }
    }

    /**
     * A true "hide-weixin-login-entrance" flag selects the layout without the Weixin entrance; a
     * missing bundle or flag selects the full one.
     */
    private fun getLoginEntranceLayout(args: TitleBundleArgs): Int {
        return if (args.bundle?.getBoolean("hide-weixin-login-entrance") == true) {
            R.layout.custom_mobile_view
        } else R.layout.custom_alarm_view
    }

    /**
     * Instead of logging in here, it closes the auth page and posts a OneKeyLoginEvent carrying
     * the same title and bundle for another listener.
     */
    private fun handleOneKeyAgreement(agreed: Boolean, args: TitleBundleArgs) {
        if (!agreed) {
            activity?.showShortToast("请勾选协议")
        } else {
            OneKeyLoginManager.getInstance().finishAuthActivity()
            RxBus.post(OneKeyLoginEvent(title = args.title, bundle = args.bundle))
        }
    }

    private fun startFlashLogin(flashToken: String?, args: TitleBundleArgs) {
        if (flashToken.isNullOrEmpty()) return
        // The same bundle flag decides how finishLogin treats the result: "flash_login_alone"
        // stores the session straight away, while "flash_login" may ask for a Weixin bind first.
        val authApproach = if (args.bundle?.getBoolean("hide-weixin-login-entrance") == true) {
            "flash_login_alone"
        } else {
            "flash_login"
        }

        performFlashLogin(authApproach, flashToken, null, args)

    }

    /**
     * Runs the network chain on the io scheduler and delivers on the main thread. The progress
     * dialog is shown before it starts and dismissed on success or error by doOnTerminate.
     */
    private fun performFlashLogin(authApproach: String, flashToken: String, weixinToken: String?, args: TitleBundleArgs) {
        showFlashLoginProgress()

        this.requestFlashToken(weixinToken)
                .flatMap { weixinTokenResponse ->
                    val request = LoginRequest().apply {
                        setAuthApproach(authApproach)
                        setGrantType("password")
                        setCodeType("flash_login")
                        setCode(flashToken)
                        setUsername(weixinTokenResponse?.openid)
                        setPassword(weixinTokenResponse?.accessToken)
                    }

                    this.requestLogin(request)
                }
                .flatMap { data ->
                    this.requestUserInfo(data)
                            .flatMap {
                                // The server's Date header is compared with the account's creation
                                // time. A non-2xx response becomes an HttpException, so it reaches
                                // the onHttpError handler below.
                                if (it.isSuccessful) {
                                    val date = it.headers().getDate("Date")
                                    Observable.just(it.body())
                                            .map { userDetail -> Pair(userDetail, isServerTimeValid(userDetail, date)) }
                                } else {
                                    Observable.error(HttpException(it))
                                }
                            }
                            .map(LoginZipMapper(data))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::dismissFlashLoginProgress)
                .subscribe({ zipData ->
                    val token = zipData.first
                    val userDetail = zipData.second
                    val isFromRegister = zipData.third
                    // A null token or account ends the flow silently, apart from dismissing the
                    // progress dialog.
                    if (token != null && userDetail != null) {
                        this.finishLogin(authApproach, flashToken, token, userDetail, isFromRegister, args)
                    }
                }, object : HttpErrorToastHandler(activity, true, false) {
                    // handleLoginError returning true suppresses the default error toast for the
                    // cases it handles itself.
                    override fun onHttpError(code: Int, error: ApiError?) {
                        if (!handleLoginError(authApproach, flashToken, error, args)) {
                            super.onHttpError(code, error)
                        }
                    }
                })
    }

    /**
     * Exchanges a Weixin authorization code for a token; a null or empty code gives a single null
     * item so the chain in performFlashLogin continues without Weixin credentials.
     */
    private fun requestFlashToken(weixinCode: String?): Observable<WeixinTokenResponse?> {
        if (weixinCode.isNullOrEmpty()) {
            return Observable.just(null)
        }

        // Builds the provider only for the isGpVersion build; other builds pass null.
        val provider = if (AppUtils.isGpVersion()) "weixin_app_gp" else null
        val apiService = ApiClient.getInstance()
                .withHeaders(RequestHeaders.getInstance().authHeaders)
                .create(WeixinAuthService::class.java)
        return apiService.getWeixinToken(null, weixinCode, provider)
                .subscribeOn(Schedulers.io())
    }

    private fun requestLogin(request: LoginRequest): Observable<OAuthToken> {
        val authHeaders = RequestHeaders.getInstance().authHeaders
        // Copies the shared auth headers into a new map before adding the analytics anonymous id,
        // so the map returned by RequestHeaders is left unchanged.
        val headers = LinkedHashMap<String, String>(authHeaders).apply {
            put("sa-anonymous_id", SensorsAnalytics.getInstance().anonymousId2)
        }
        return Mentorauthv2NetManager.getInstance()
                .withHeaders(headers)
                .create(AccountService::class.java)
                .requestJwt(null, request)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Builds the header as "JWT " plus the access token, e.g. a token of "abc" gives
     * "Authorization: JWT abc", and returns the raw Response so the caller can read its headers.
     */
    private fun requestUserInfo(token: OAuthToken?): Observable<Response<UserDetail>> {
        val headers = hashMapOf("Authorization" to String.format("%s %s", "JWT", token?.accessToken))
        return RetrofitClient.getInstance()
                .createClientWithHeaders(headers)
                .create(AccountApi::class.java)
                .getAccountRaw(null)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Returns true only when both times are known and the server time is less than 60000 ms after
     * the account was created. For example, created at 1000000 ms and Date at 1030000 ms gives a
     * difference of 30000, so the result is true. A difference of 60000 or more, a missing header
     * or an unparseable date gives false. The result travels as isFromRegister.
     */
    private fun isServerTimeValid(user: UserDetail?, date: Date?): Boolean {
        var dateCreated: Date? = null
        val dateCreatedStr = user?.dateCreated
        if (!dateCreatedStr.isNullOrEmpty()) {
            try {
                // A fresh formatter per call; a ParseException leaves dateCreated null, which
                // makes the result false.
                dateCreated = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(dateCreatedStr)
            } catch (ex: ParseException) {
                // Ignore.
            }
        }

        return !(dateCreated == null || date == null || date.time - dateCreated.time >= 60000L)
    }

    /**
     * Unrecognized approaches fall through without any effect.
     */
    private fun finishLogin(authApproach: String, flashToken: String, token: OAuthToken, user: UserDetail, isFromRegister: Boolean, args: TitleBundleArgs) {
        when (authApproach) {
            "flash_login" -> {
                // A bound account logs in directly. Otherwise the token and request are kept so
                // handlePostLogin or handleWeixinAuthBack can resume once the dialog answers.
                if (user.isWxBound == true) {
                    UserSession.setToken(token)
                    UserSession.setAccount(user)
                    // This path posts without isFromRegister, unlike the Weixin and alone
                    // approaches below.
                    RxBus.post(TitleBundleFlagArgs(args.title, args.bundle))
                    PrefsStore.putString("last_login_type", "flash")
                } else {
                    pendingPhone = flashToken
                    pendingLoginEvent = args
                    BindWeixinDialogFragment.newInstance(identity, args.title, args.bundle, "flash_login", token)
                            .show()
                }
            }
            "flash_login_with_weixin", "flash_login_with_weixin_gp", "flash_login_alone" -> {
                UserSession.setToken(token)
                UserSession.setAccount(user)
                RxBus.post(TitleBundleFlagArgs(args.title, args.bundle, isFromRegister))
                // Approach to stored type: "flash_login_alone" gives "flash", and the two Weixin
                // approaches give "weixin"; showOneKeyLogin reads this value.
                val type = if (authApproach != "flash_login_alone") "weixin" else "flash"
                PrefsStore.putString("last_login_type", type)
            }
        }
    }

    /**
     * Returns true when the error was handled here. "user_not_found" on a plain flash login opens
     * the bind dialog in register mode and keeps the pending state. "already_bind_mobile" after a
     * Weixin login shows the bind-failure page.
     */
    private fun handleLoginError(loginType: String?, phone: String?, error: ApiError?, args: TitleBundleArgs): Boolean {
        var processed = false
        if (loginType == "flash_login"
                && error?.code == "user_not_found") {
            pendingPhone = phone
            pendingLoginEvent = args
            BindWeixinDialogFragment.newInstance(identity, args.title, args.bundle, "flash_register")
                    .show()
            processed = true
        } else if ((loginType == "flash_login_with_weixin"
                        || loginType == "flash_login_with_weixin_gp")
                && error?.code == "already_bind_mobile") {
            BindWeixinFailureFragment.newInstance().show()
            processed = true
        }

        return processed
    }

    private fun handlePostLogin(event: IntBooleanEvent) {
        // Ignores replies when no bind flow is pending, for example a duplicate event after the
        // state was cleared.
        if (pendingPhone.isNullOrEmpty() || pendingLoginEvent == null) return

        // If enabled, it starts Weixin authorization and keeps the pending state for
        // handleWeixinAuthBack. Otherwise it logs in with the flash token alone, and clearing
        // afterwards is harmless because the values were already passed in.
        if (event.enabled) {
            WeixinHelper.getInstance().requestLogin(identity)
        } else {
            performFlashLogin("flash_login_alone", pendingPhone!!, null, pendingLoginEvent!!)
            clearPendingState()
        }
    }

    /**
     * The pending state is cleared on every path, so a second result for the same flow cannot
     * replay the login.
     */
    private fun handleWeixinAuthBack(event: TaggedValue) {
        // When value equals 24928, label is used as the Weixin code passed through
        // requestFlashToken; any other value only shows the event's text as a toast.
        if (event.value == 24928) {
            if (!pendingPhone.isNullOrEmpty() && !event.label.isNullOrEmpty() && pendingLoginEvent != null) {
                val authApproach = if (AppUtils.isGpVersion()) "flash_login_with_weixin_gp" else "flash_login_with_weixin"
                performFlashLogin(authApproach, pendingPhone!!, event.label, pendingLoginEvent!!)
            }
        } else {
            activity?.showShortToast(event.text)
        }

        clearPendingState()
    }

    private fun clearPendingState() {
        this.pendingPhone = null
        this.pendingLoginEvent = null
    }

    /**
     * Skips showing when the fragment manager has saved its state, because showNow would throw
     * then. The tag lookup prevents a second dialog if flash logins overlap.
     */
    private fun showFlashLoginProgress() {
        val fm = activity?.supportFragmentManager
        if (fm == null) return

        if (!fm.isStateSaved) {
            val tag = "flash_login_progress_dialog_fragment"
            val fragment = fm.findFragmentByTag(tag) as? MessageDialogFragment

            if (fragment == null) {
                MessageDialogFragment
                        .newInstance()
                        .showNow(fm, tag)
            }
        }
    }

    /**
     * Uses dismissAllowingStateLoss because the chain can end after the activity saved its state.
     */
    private fun dismissFlashLoginProgress() {
        val fm = activity?.supportFragmentManager
        if (fm == null) return

        val tag = "flash_login_progress_dialog_fragment"
        val fragment = fm.findFragmentByTag(tag) as? MessageDialogFragment
        fragment?.dismissAllowingStateLoss()
    }

    /**
     * Attaches the token from the login step to the account and time-check result, producing
     * token, account and isFromRegister in that order.
     */
    private class LoginZipMapper(private val token: OAuthToken?) : Func1<Pair<UserDetail?, Boolean>, Triple<OAuthToken?, UserDetail?, Boolean>> {
        override fun call(zipData: Pair<UserDetail?, Boolean>): Triple<OAuthToken?, UserDetail?, Boolean> {
            return Triple(token, zipData.first, zipData.second)
        }
    }

    /**
     * Shares checkStatus with the custom buttons so the SDK checkbox and the custom entrance agree
     * on whether the agreement is checked.
     */
    private inner class OpenLoginAuthCallback(private val checkStatus: Ref.BooleanRef, private val args: TitleBundleArgs) : OpenLoginAuthListener {
        override fun getOpenLoginAuthStatus(code: Int, result: String?) {
            DebugLog.debug("LoginHelper", "getOpenLoginAuthStatus: code = $code, result = $result")
            if (code != 1000) {
                // When the auth page cannot be opened, it falls back to the same mobile or Weixin
                // fragment choice used by getLoginEntranceLayout.
                showLoginEntrance(args)
            } else {
                // Pushes the current flag into the SDK checkbox before any user action, so both
                // start from the same value.
                OneKeyLoginManager.getInstance().setCheckBoxValue(checkStatus.element)
                OneKeyLoginManager.getInstance().setActionListener(PrivacyCheckListener())
                SensorsEventParams().apply {
                    pageName = "闪验登录"
                }.track()
            }
        }

        private inner class PrivacyCheckListener : ActionListener {
            // Only events of type 2 change the agreement state.
            override fun ActionListner(position: Int, state: Int, text: String?) {
                checkStatus.element = resolveAgreementChoice(position, state, checkStatus.element)
            }
        }
    }

    /**
     * For position 2, a state of 0 gives false and 1 gives true; for example (2, 1, false) returns
     * true, while (3, 0, true) and (2, 5, true) keep the current value true.
     */
    private fun resolveAgreementChoice(position: Int, state: Int, defaultValue: Boolean): Boolean {
        return when (position) {
            2 -> when (state) {
                0 -> false
                1 -> true
                else -> defaultValue
            }
            else -> defaultValue
        }
    }

    private fun showLoginEntrance(args: TitleBundleArgs) {
        if (args.bundle?.getBoolean("hide-weixin-login-entrance") == true) {
            MobileLoginFragment.newInstance(args.title, args.bundle).show()
        } else {
            WeixinLoginFragment.newInstance(args.title, args.bundle).show()
        }
    }

    companion object {
        /** Asks for a login when logged out (UserSession posts the open-login event); true when logged in. */
        @JvmStatic
        fun checkLogin(): Boolean = UserSession.requireLogin()
    }
}
