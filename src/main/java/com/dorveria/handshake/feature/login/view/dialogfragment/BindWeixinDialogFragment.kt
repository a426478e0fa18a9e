/*
 * Dialog that offers to bind a WeChat account for the login or registration type it is created
 * with. readArguments restores the type, the source, the extra bundle and the JSON-encoded
 * OAuthToken that newInstance wrote, and onCreateContent picks the title from the type. For login
 * types, tapping back opens a loading dialog and starts a WeChat authorization keyed by hashKey.
 * onContentReady receives the matching TaggedValue, and a successful result flows through
 * requestAccessToken, buildLoginRequest and handleLoginResult into bindConfirmButton, which
 * fetches the account and saves the session. bindCancelButton is the shared step that closes the
 * loading dialog on the failure paths.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.network3.ApiClient
import com.dorveria.handshake.network.service.AccountService
import com.dorveria.handshake.network.model2.BindResult
import com.dorveria.handshake.network.model2.LoginRequest
import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.events.IntBooleanEvent
import com.dorveria.handshake.wechat.user.WechatUserResponse
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.TaggedValue
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.util2.AppUtils
import com.dorveria.handshake.common.util2.GsonUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.fragment.BindWeixinFailureFragment
import com.dorveria.handshake.feature.login.view.fragment.DoubleAccountFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.auth.model.WeixinTokenResponse
import rx.Observable

class BindWeixinDialogFragment : ZHDialogFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_bind_weixin

    /**
     * Expected to be one of the four strings matched below; any other value gives no title and
     * makes the back button do nothing.
     */
    private var type: String? = null
    /**
     * Token of the account just logged in or registered. Its accessToken goes into the JWT
     * Authorization header of both network calls, and it is saved to UserSession only after the
     * account fetch succeeds.
     */
    private var jwtDetail: OAuthToken? = null
    private var loadingDialog: MessageDialogFragment? = null
    /**
     * Echoed back in every IntBooleanEvent this dialog posts; it is 0 when the argument is absent.
     */
    private var sourceId: Int = 0
    private var loginSource: String? = null
    private var loginExtraData: Bundle? = null

    private var titleView: TextView? = null
    private var messageView2: TextView? = null
    private var backButton: ImageView? = null
    private var closeButton: ImageView? = null

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View) {
            when (viewId) {
                R.id.view_close_button -> {
                    // Close reports false; the back path for registration types reports true with
                    // the same sourceId.
                    RxBus.post(IntBooleanEvent(sourceId, false))
                    dismissAllowingStateLoss()
                }
                // Registration types only report and close. Login types stay open and start WeChat
                // authorization, and the loading dialog opened here is closed later through
                // bindCancelButton.
                R.id.btn_back -> when (type) {
                    "flash_register", "mobile_register" -> {
                        RxBus.post(IntBooleanEvent(sourceId, true))
                        dismissAllowingStateLoss()
                    }
                    "mobile_login", "flash_login" -> {
                        showLoadingDialog()
                        // hashKey tags this request, and onContentReady's filter only passes
                        // callbacks whose number equals it.
                        WeixinHelper.getInstance().requestLogin(hashKey)
                    }
                }
            }
        }
    }

    /**
     * Dismisses and forgets the loading dialog; a second call finds it null and does nothing.
     */
    private fun bindCancelButton() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    /**
     * Fetches the account with the stored JWT. Only when both the token and the account are
     * present does it write them to UserSession, post TitleBundleFlagArgs with the original source
     * and extra bundle, and record flash or mobile as the last login type. Any delivered account
     * closes the dialog, and doAfterTerminate closes the loading dialog on both success and error.
     */
    private fun bindConfirmButton() {
        addSubscription(
                bindUntilDestroy(
                        bindMessageView()
                )
                        .doAfterTerminate(rx.functions.Action0 {
                            bindCancelButton()
                        })
                        .subscribe(
                                rx.functions.Action1<UserDetail> { account ->
                                    if (jwtDetail != null && account != null) {
                                        UserSession.setToken(jwtDetail)
                                        UserSession.setAccount(account)
                                        RxBus.post(TitleBundleFlagArgs(loginSource, loginExtraData))
                                        when (type) {
                                            "flash_login" -> PrefsStore.putString("last_login_type", "flash")
                                            "mobile_login" -> PrefsStore.putString("last_login_type", "mobile")
                                        }
                                    }
                                    dismissAllowingStateLoss()
                                },
                                HttpErrorToastHandler(activity)
                        )
        )
    }


    /**
     * Builds the call on a fresh client that carries the Authorization header, subscribed on the
     * io scheduler; the request is started by bindConfirmButton's subscription.
     */
    private fun bindMessageView(): Observable<UserDetail> {
        val headers = HashMap<String, String>()
        headers.put("Authorization", "JWT ${jwtDetail?.accessToken}")
        val apiService = RetrofitClient.getInstance()
                .createClientWithHeaders(headers)
                .create(AccountApi::class.java)
        return apiService
                .getAccount(null)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    /**
     * Any earlier loading dialog is dismissed first, so repeated back taps leave only one on
     * screen; showNow commits it synchronously.
     */
    private fun showLoadingDialog() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = MessageDialogFragment.newInstance()
        loadingDialog?.showNow(parentFragmentManager, null)
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        type = null
        jwtDetail = null
    }

    override fun clearViews() {
        super.clearViews()
        titleView = null
        messageView2 = null
        backButton = null
        closeButton = null
    }

    /**
     * Listens to TaggedValue events on RxBus until the fragment is destroyed, keeping only those
     * whose number equals hashKey; errors on the stream go to IgnoreThrowableAction.
     */
    override fun onContentReady() {
        super.onContentReady()
        addSubscription(
                bindUntilDestroy(
                        RxBus.observe<TaggedValue>(TaggedValue::class.java)
                ).filter(
                        rx.functions.Func1<TaggedValue, Boolean> { it.number == hashKey }
                ).subscribe(
                        object : SafeAction<TaggedValue>() {
                            override fun handle(weixinOAuthBackEvent: TaggedValue) {
                                // 24928 is the result code of a successful authorization
                                if (weixinOAuthBackEvent.value == 24928) {
                                    requestAccessToken(weixinOAuthBackEvent.label)
                                } else {
                                    // Any other result closes the loading dialog and toasts the
                                    // text carried with the result.
                                    bindCancelButton()
                                    showToast(weixinOAuthBackEvent.text)
                                }
                            }
                        },
                        IgnoreThrowableAction()
                )
        )
    }

    override fun onStart() {
        super.onStart()
        // Back presses and taps outside the dialog cannot dismiss it, so only the code paths that
        // call dismissAllowingStateLoss close it.
        setCancelable(false)
    }

    /**
     * A null or empty code stops here and only closes the loading dialog. Otherwise the code is
     * exchanged for a WeChat token, which buildLoginRequest turns into a bind call. A null result
     * or any error closes the loading dialog, and errors also go to HttpErrorToastHandler.
     */
    private fun requestAccessToken(code: String?) {
        if (code == null || code.length <= 0) {
            bindCancelButton()
            return
        }
        addSubscription(
                bindUntilDestroy(
                        WeixinHelper.getInstance().getAccessToken(code)
                                .flatMap(rx.functions.Func1<WechatUserResponse, Observable<BindResult>> { this.buildLoginRequest(it) })
                )
                        .doOnError(rx.functions.Action1<Throwable> { bindCancelButton() })
                        .subscribe(
                                object : rx.functions.Action1<BindResult> {
                                    override fun call(result: BindResult?) {
                                        if (result != null) {
                                            handleLoginResult(result)
                                        } else {
                                            bindCancelButton()
                                        }
                                    }
                                },
                                HttpErrorToastHandler(activity)
                        )
        )
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        titleView = findView(R.id.title_view) as TextView?
        messageView2 = findView(R.id.view_title) as TextView?
        backButton = findView(R.id.btn_back) as ImageView?
        closeButton = findView(R.id.view_close_button) as ImageView?

        val title = when (type) {
            "mobile_login", "flash_login" -> "登录成功"
            "mobile_register", "flash_register" -> "注册成功"
            else -> null
        }
        titleView?.text = title
        val blue = HtmlFormat.toColorArg(R.color.blue_main)
        // The blue color argument is substituted into R.string.form_for_bind_weixin, so the
        // formatted message uses R.color.blue_main.
        messageView2?.text = HtmlFormat.formatHtml(requireContext(), R.string.form_for_bind_weixin, arrayOf<Any?>(blue), null)
        backButton?.setOnClickListener(clickListener)
        closeButton?.setOnClickListener(clickListener)
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        sourceId = arguments?.getInt("source-id") ?: 0
        loginSource = arguments?.getString("login-source")
        loginExtraData = arguments?.getBundle("login-extra-data")
        type = arguments?.getString("type")
        // The token arrives as JSON written by newInstance. A missing string yields null, and
        // malformed JSON is logged and also yields null. A null token later skips the session
        // writes in bindConfirmButton.
        jwtDetail = try {
            val gson = Gson()
            gson.fromJson<OAuthToken>(arguments?.getString("jwt-detail"), object : TypeToken<OAuthToken>() {

            }.type)
        } catch (e: JsonSyntaxException) {
            DebugLog.debug(TAG, e.message)
            null
        }
    }

    /**
     * Sends the WeChat openid as username and the WeChat access token as password under the
     * password grant, authorised by the current JWT. authApproach gains a _gp suffix when
     * AppUtils.isGpVersion() is true, giving weixin_app_gp instead of weixin_app.
     */
    private fun buildLoginRequest(response: WeixinTokenResponse?): Observable<BindResult> {
        val headers = HashMap<String, String>()
        headers.put("Authorization", "JWT ${jwtDetail?.accessToken}")
        val service = ApiClient.getInstance().withHeaders(headers).create(AccountService::class.java)
        val request = LoginRequest().apply {
            authApproach = "weixin_app${if (AppUtils.isGpVersion()) "_gp" else ""}"
            grantType = "password"
            username = response?.openid
            password = response?.accessToken
        }
        return service.bindWeixin(null, request).subscribeOn(rx.schedulers.Schedulers.io())
    }

    private fun handleLoginResult(result: BindResult) {
        // Only an explicit true counts as success; false or null takes the failure path.
        if (result.ok == true) {
            bindConfirmButton()
        } else {
            bindCancelButton()
            // Registration types show BindWeixinFailureFragment with the merged account's mobile,
            // and login types show DoubleAccountFragment. With any type, including unknown ones,
            // this dialog then closes.
            when (type) {
                "flash_register", "mobile_register" -> {
                    BindWeixinFailureFragment.newInstance(result.merged?.mobile).postShowEvent()
                }
                "flash_login", "mobile_login" -> {
                    val phoneNumber = jwtDetail?.accessToken ?: ""
                    DoubleAccountFragment.newInstance("手机号", result, phoneNumber).postShowEvent()
                }
            }
            dismissAllowingStateLoss()
        }
    }

    companion object {

        private val TAG = "javaClass"

        /**
         * jwtDetail is stored as JSON in the arguments and parsed back in readArguments; putStyle
         * is applied to args before they are attached to the fragment.
         */
        fun newInstance(sourceId: Int, loginSource: String?, loginExtraData: Bundle?, type: String?, jwtDetail: OAuthToken? = null): BindWeixinDialogFragment {
            val args = Bundle()
            args.putInt("source-id", sourceId)
            args.putString("login-source", loginSource)
            args.putBundle("login-extra-data", loginExtraData)
            args.putString("type", type)
            args.putString("jwt-detail", GsonUtils.toJson2(jwtDetail))
            val fragment = BindWeixinDialogFragment()
            fragment.putStyle(args, 0)
            fragment.arguments = args
            return fragment
        }
    }
}
