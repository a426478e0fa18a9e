/*
 * Shows a confirmation dialog that the user cannot cancel. When the "type" argument is "login", it
 * runs a Weixin authorization round trip; for any other type it only reports the user's choice on
 * the event bus. newInstance packs the arguments, including the token detail as a JSON string, and
 * readArguments reads them back. In login mode, confirm shows a loading dialog and calls
 * requestLogin with hashKey. The subscription made in onContentReady catches the matching back
 * event, exchangeAuthCode trades its code for a Weixin token and the server login result, and
 * handleAccountResult either loads user info and posts a success event or opens a follow-up
 * fragment.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.holder.TaggedValue as WeixinOAuthBackEvent
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorHandler
import com.dorveria.handshake.common.util.rx.EventSubscriber
import com.dorveria.handshake.common.html.HtmlFormat as StringUtils
import com.dorveria.handshake.common.utils.ChannelUtils
import com.dorveria.handshake.common.util2.GsonUtils as JsonUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.dialog.ZHProgressDialog as LoadingDialogFragment
import com.dorveria.handshake.feature.login.view.fragment.BindWeixinFailureFragment
import com.dorveria.handshake.feature.login.view.fragment.DoubleAccountFragment
import com.dorveria.handshake.mentorauthv2.Mentorauthv2NetManager
import com.dorveria.handshake.mentorauthv2.api.AuthApi
import com.dorveria.handshake.mentorauthv2.model.AccountMergeResult
import com.dorveria.handshake.auth.model.LoginRequest as LoginRequestBody
import com.dorveria.handshake.network.model2.OAuthToken as WeixinToken
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api.service.UserService as MentorApi
import com.dorveria.handshake.model4.UserDetail as UserInfo
import com.dorveria.handshake.module.account.binding.event.WeChatAuthResultEvent as LoginDialogEvent
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs as LoginSuccessEvent
import com.dorveria.handshake.wechat.WeixinHelper as WeixinApiManager
import com.dorveria.handshake.wechat.user.WechatUserResponse as WeixinAuthResponse
import com.dorveria.handshake.auth.model.WeixinTokenResponse as LoginCredential
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Weixin授权访问弹窗
 */
class WeixinAuthorizationDialogFragment : ZHDialogFragment() {

    /**
     * 登陆元数据
     */
    private var loginSource: String? = null

    /**
     * 事件额外携带的的数据
     */
    private var loginExtraData: Bundle? = null

    /** 用于区分是登录还是注册   */
    private var type: String? = null

    /** 登录令牌详情   */
    private var tokenDetail: WeixinToken? = null

    private var titleView: TextView? = null

    private var messageView: TextView? = null

    private var confirmButton: ImageView? = null

    private var closeButton: ImageView? = null

    private var loadingDialog: LoadingDialogFragment? = null

    /**
     * Both buttons share this listener and are told apart by view id. Only type "login" starts the
     * network flow and leaves the dialog open to wait for the result event. Any other type, null
     * included, posts a true result and dismisses. Close always posts false and dismisses.
     */
    private val clickListener = object : GKOnClickListener() {

        override fun onClick(viewId: Int, sender: View) {
            when (viewId) {
                R.id.iv_confirm -> {
                    // type==login 走授权的正常流程，否则只需通知确认结果
                    if (type == "login") {
                        // The loading dialog stays up after this call because the outcome arrives
                        // later through the WeixinOAuthBackEvent subscription, not as a return
                        // value.
                        showLoadingDialog()
                        (WeixinApiManager.getInstance()).requestLogin(hashKey)
                    } else {
                        EventBus.post(LoginDialogEvent(true))
                        dismiss()
                    }
                }
                R.id.iv_close -> {
                    EventBus.post(LoginDialogEvent(false))
                    dismiss()
                }
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_weixin_authorization
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        // The view fields are nullable and set back to null in clearViews, which is why every
        // later use goes through ?.
        titleView = findViewById(R.id.tv_name) as TextView?
        messageView = findViewById(R.id.tv_message) as TextView?
        confirmButton = findViewById(R.id.iv_confirm) as ImageView?
        closeButton = findViewById(R.id.iv_close) as ImageView?
        val text = if (type == "register") "注册成功" else "登录成功"
        // "register" gets one title; every other type, null included, gets the login title.
        titleView?.text = text

        // The highlight color is passed as the only format argument of the message resource.
        messageView?.text = StringUtils.formatHtml(
            requireContext(),
            R.string.feature_login_message_account_authorization,
            arrayOf(StringUtils.getColor(R.color.authorization_highlight)),
            null
        )
        confirmButton?.setOnClickListener(clickListener)
        closeButton?.setOnClickListener(clickListener)
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        // These keys must match the ones newInstance writes.
        loginSource = arguments?.getString("login-source")
        loginExtraData = arguments?.getBundle("login-extra-data")
        type = arguments?.getString("type")
        // A parse failure is only logged and leaves tokenDetail null. getAuthToken then returns
        // "", so the Authorization header becomes just "JWT ".
        try {
            val gson = Gson()
            val json = arguments?.getString("token_detail")
            tokenDetail = gson.fromJson<WeixinToken>(
                json,
                TokenDetailType().type
            )
        } catch (ex: Exception) {
            Logger.e(TAG, ex.message)
        }

    }

    override fun onStart() {
        // setCancelable(false) on a DialogFragment also blocks the back key, not only outside
        // taps.
        super.onStart()
        //设置点击弹窗之外的区域时,Dialog不消失
        isCancelable = false
    }


    override fun onContentReady() {
        super.onContentReady()
        // Events whose requestId differs from hashKey are dropped, so only the response to this
        // dialog's own requestLogin call is handled.
        addSubscription(
            bindLifecycle(EventBus.observe(WeixinOAuthBackEvent::class.java))
                .filter { weixinOAuthBackEvent -> weixinOAuthBackEvent.requestId == hashKey }
                .subscribe(object : EventSubscriber<WeixinOAuthBackEvent>() {

                    override fun onEvent(event: WeixinOAuthBackEvent) {
                        // Only result code 24928 goes on to the code exchange. Any other code
                        // hides the loading dialog, shows the event's message and keeps the dialog
                        // open.
                        if (event.resultCode == 24928) {
                            exchangeAuthCode(event.code)
                        } else {
                            hideLoading()
                            showToast(event.message)
                        }

                    }
                }, ErrorHandler())
        )
    }


    /**
     * This clears only the view references; type and tokenDetail are cleared later in
     * onDestroyHook.
     */
    override fun clearViews() {
        super.clearViews()
        titleView = null
        messageView = null
        confirmButton = null
        closeButton = null
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        // After this runs, getAuthToken returns "" and type matches neither "login" nor
        // "register".
        type = null
        tokenDetail = null
    }

    /**
     * 获取登录令牌
     */
    private fun getAuthToken(): String {
        // Falls back to "" when no token detail was parsed.
        return tokenDetail?.accessToken ?: ""
    }


    /**
     * 设置请求头
     */
    private fun buildAuthHeaders(): HashMap<String, String> {
        // The capacity is 1 because exactly one header is added. For example, accessToken "abc"
        // gives "JWT abc".
        val headers = HashMap<String, String>(1)
        headers["Authorization"] = "JWT " + getAuthToken()
        return headers
    }

    /**
     * 获取用户信息
     */
    private fun fetchUserInfo(): Observable<UserInfo> {
        // The request carries the same JWT header as the login call and is subscribed on the io
        // scheduler.
        return Mentorflashtalkv2NetManager.getInstance()
            .withHeaders(buildAuthHeaders())
            .create(MentorApi::class.java)
            .getUserInfo(null)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 微信登录成功, 信息更新完成
     */
    private fun loadUserInfoAndFinish() {
        // doOnTerminate hides the loading dialog whether the stream completes or errors.
        addSubscription(
            this.bindLifecycle<UserInfo>(fetchUserInfo())
                .doOnTerminate(Action0 { hideLoading() })
                .subscribe(object : Action1<UserInfo> {
                    override fun call(userInfo: UserInfo?) {
                        if (userInfo != null) {
                            // The token and the user info are both saved to UserSession before
                            // LoginSuccessEvent is posted.
                            UserSession.saveTokenDetail(tokenDetail)
                            UserSession.saveUserInfo(userInfo)
                            // 发送登录成功通知
                            EventBus.post(
                                LoginSuccessEvent(
                                    loginSource, loginExtraData
                                )
                            )
                            PrefsStore.putString("last_login_type", "mobile")
                        } else {
                            showToast("用户数据获取失败")
                        }
                        // The dialog is dismissed whether or not user info came back; on an error
                        // the subscriber is not called and the dialog stays open.
                        dismiss()
                    }
                }, ErrorHandler(activity))
        )
    }


    /**
     * Returns the merged account's mobile, or "" when the result has no account.
     */
    private fun getMobileFromAccount(result: AccountMergeResult): String {
        val mergedAccount = result.account
        return if (mergedAccount != null) {
            mergedAccount.mobile
        } else {
            ""
        }
    }

    private fun handleAccountResult(result: AccountMergeResult) {
        // Only an exact true takes this branch. Both null and false go to the else branch.
        if (result.mergeRequired == true) {
            loadUserInfoAndFinish()
        } else {
            hideLoading()
            // For a type other than "login" or "register", no follow-up fragment is shown, but the
            // dialog is still dismissed.
            if ("login" == type) {
                DoubleAccountFragment.newInstance(
                    "手机号",
                    result,
                    getAuthToken()
                ).show()
            } else if ("register" == type) {
                BindWeixinFailureFragment.newInstance(getMobileFromAccount(result)).show()
            }
            dismiss()
        }
    }


    /**
     * 用授权码换取AccessToken
     * @param code
     */
    private fun exchangeAuthCode(code: String?) {
        // A null or empty code ends the flow quietly after hiding the loading dialog.
        if (code == null || code.isEmpty()) {
            hideLoading()
            return
        }
        // getAccessToken's response feeds fetchLoginResult through flatMap, so one subscription
        // covers both requests and one error path.
        addSubscription(
            this.bindLifecycle<AccountMergeResult>(
                WeixinApiManager.getInstance()
                    .getAccessToken(code)
                    .flatMap(object : Func1<WeixinAuthResponse, Observable<AccountMergeResult>> {
                        override fun call(weixinAuthResponse: WeixinAuthResponse?): Observable<AccountMergeResult> {
                            return fetchLoginResult(weixinAuthResponse)
                        }
                    })
            )
                .doOnError(object : Action1<Throwable> {
                    override fun call(throwable: Throwable?) {
                        hideLoading()
                    }
                })
                .subscribe(object : Action1<AccountMergeResult> {
                    override fun call(result: AccountMergeResult?) {
                        // A null result only hides the loading dialog, and the dialog itself stays
                        // open.
                        if (result != null) {
                            handleAccountResult(result)
                        } else {
                            hideLoading()
                        }
                    }
                }, ErrorHandler(activity))
        )
    }

    /**
     * 去服务器校验授权
     * @param credential
     * @return
     */
    private fun fetchLoginResult(credential: LoginCredential?): Observable<AccountMergeResult> {
        // Sends the Weixin access token and openId in the body, alongside the JWT header built
        // from tokenDetail.
        return Mentorauthv2NetManager.getInstance()
            .withHeaders(buildAuthHeaders())
            .create(AuthApi::class.java)
            .login(null, buildLoginRequest(credential))
            .subscribeOn(Schedulers.io())
    }

    /**
     * 构建登录请求参数
     * @param credential
     * @return
     */
    private fun buildLoginRequest(
        credential: LoginCredential?
    ): LoginRequestBody {

        val body = LoginRequestBody()
        // The source string depends on the build channel reported by ChannelUtils.isGooglePlay.
        body.source = if (ChannelUtils.isGooglePlay())
            "weixin_app_gp"
        else
            "weixin_app"
        body.grantType = "password"
        // With a null credential, both accessToken and openId are sent as null.
        body.accessToken = credential?.accessToken
        body.openId = credential?.openId
        return body
    }


    private fun showLoadingDialog() {
        // Dismissing any earlier dialog first means repeated confirm taps keep only one loading
        // dialog tracked.
        hideLoading()
        loadingDialog = LoadingDialogFragment.createDefault()
        loadingDialog?.show(parentFragmentManager, null)
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
        // Clearing the field makes repeated calls do nothing.
        loadingDialog = null
    }


    /**
     * Gives Gson the concrete WeixinToken type for fromJson in readArguments.
     */
    class TokenDetailType : TypeToken<WeixinToken>()


    companion object {

        private val TAG: String = WeixinAuthorizationDialogFragment::class.java.name

        /**
         * tokenDetail goes into the bundle as a JSON string, and readArguments parses it back with
         * TokenDetailType.
         */
        fun newInstance(
            loginSource: String?, loginExtraData: Bundle?, type: String?,
            tokenDetail: WeixinToken?
        ): WeixinAuthorizationDialogFragment {
            val bundle = Bundle().apply {
                putString("login-source", loginSource)
                putBundle("login-extra-data", loginExtraData)
                putString("type", type)
                putString("token_detail", JsonUtils.toJson(tokenDetail))
            }
            return WeixinAuthorizationDialogFragment().apply {
                putStyle(bundle, 0)
                arguments = bundle
            }
        }
    }
}
