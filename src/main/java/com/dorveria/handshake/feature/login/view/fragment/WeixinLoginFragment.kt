/*
 * Drives sign-in through WeChat. The WeChat button asks WeixinHelper for authorization tagged with
 * this fragment's hashId, and the RxBus subscription from onInitSubscriptions picks up only
 * callbacks carrying that id. A successful callback feeds the authorization code through
 * loginWithCode, loginWithPassword and fetchUserProfile in turn: code to WeChat token, token to a
 * JWT from the account service, JWT to the user's profile. The loginInProgress flag is set at the
 * start of that chain and cleared on failure or at its end; while set, it blocks a second chain
 * and the phone-login and agreement links. Users unknown to the server or without a phone number
 * go to BindMobileFragment; others are stored in UserSession and the stack is popped.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.net.api.RequestHeaders as MentorAPIHeadersHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TextArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.wechat.user.WechatUserResponse as WeixinAccessToken
import com.dorveria.handshake.auth.model.WeixinTokenResponse
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.util2.AppUtils
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.TaggedValue
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.controller.helper.BannerRouter
import com.dorveria.handshake.network3.ApiClient
import com.dorveria.handshake.network.model2.LoginRequest
import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.network.service.AccountService
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper
import rx.functions.Action0
import rx.functions.Func1

/**
 * 微信登录Fragment，负责微信授权和登录流程。
 *
 * 该Fragment主要功能：
 * 1. 发起微信授权并接收授权码
 * 2. 使用微信授权码换取AccessToken
 * 3. 通过微信AccessToken登录服务器
 * 4. 根据登录结果处理用户信息和跳转
 * 5. 提供手机号登录和协议展示入口
 */
class WeixinLoginFragment : FDFragment(), BackPressHandler {

    // 登录请求来源标识
    private var loginSource: String? = null

    // 额外参数包，可能包含Banner路由信息
    private var extraData: Bundle? = null

    // 标记登录请求是否正在进行中
    private var loginInProgress = false

    /**
     * 根据额外数据中的Banner路由信息设置页面跟踪参数。
     */
    private fun setupBackButton() {
        // 解析额外数据中可能包含的Banner路由信息
        val saModel = parseBannerRouter(extraData)
        // 如果存在有效的Banner路由信息，设置页面跟踪参数
        if (saModel != null) {
            // 设置页面跟踪信息
            tracker.from = saModel.saFrom
            // Each tracker field is copied straight from the parsed model; fromOrder is set only
            // when the model has an order, so a missing order leaves that tracker field unchanged.
            tracker.fromCategory = saModel.saFromCategory
            tracker.fromContent = saModel.saFromContent
            if (saModel.saFromOrder != null) {
                tracker.fromOrder = saModel.saFromOrder.toString()
            }
        }
    }

    /**
     * 解析Bundle中的Banner路由信息。
     * 从Bundle中提取JSON格式的SaModel对象。
     * @param data 包含Banner路由信息的Bundle
     * @return 解析后的SaModel对象，解析失败则返回null
     */
    private fun parseBannerRouter(data: Bundle?): BannerRouter.SaModel? {
        // Gson returns null for a null JSON string, so a missing key yields null without throwing,
        // while malformed JSON throws and the catch turns it into null. In both cases
        // setupBackButton skips the tracker fields.
        return try {
            // 使用Gson解析JSON字符串为SaModel对象
            Gson().fromJson(
                data?.getString("extra_data_key_sa_model"),
                BannerRouter.SaModel::class.java
            )
        } catch (e: Exception) {
            // 解析失败时返回null
            null
        }
    }

    /**
     * 构建登录请求的HTTP请求头。
     * 在通用请求头基础上添加SensorsAnalytics匿名ID。
     */
    private fun buildHeaders(): Map<String, String> {
        // 通用请求头
        val headers: MutableMap<String, String> = LinkedHashMap(MentorAPIHeadersHelper.getInstance().authHeaders)
        // 添加SensorsAnalytics匿名ID
        val instance: SensorsAnalyticsHelper = SensorsAnalyticsHelper.getInstance()
        // The shared auth headers are copied into a new LinkedHashMap, so adding the anonymous-id
        // entry does not change the source map, and an existing entry under the same key is
        // replaced.
        val anonymousId: String = instance.anonymousId
        headers["sa-anonymous_id"] = anonymousId
        return headers
    }

    /**
     * 初始化RxJava订阅关系。
     * 订阅微信授权回调事件，并进行处理：
     * 1. 使用授权码进行登录
     * 2. 失败时显示错误消息
     */
    override fun onInitSubscriptions() {
        // bindToLifecycle ties the stream to the fragment, and the filter drops events meant for
        // other fragments by comparing the event number with this fragment's hashId, the same id
        // passed to requestLogin. A value of 24928 sends the label into loginWithCode; any other
        // value shows the event text as a short toast. Errors in the stream itself are passed to
        // IgnoreThrowableAction.
        super.onInitSubscriptions()
        // 订阅微信授权回调事件，处理登录结果
        addSubscription(bindToLifecycle(RxBus.observe(TaggedValue::class.java))
            // 只处理属于本Fragment的事件
            .filter(Func1<TaggedValue, Boolean> { value -> value.number == hashId })
            .subscribe(object : SafeAction<TaggedValue>() {
                /**
                 * 处理微信授权回调事件
                 * @param event 微信回调事件，包含授权码或错误信息
                 */
                override fun handle(event: TaggedValue) {
                    // 结果码为24928时使用授权码登录，否则提示错误信息
                    if (event.value == 24928) {
                        //event.label是微信授权码
                        loginWithCode(event.label)
                    } else {
                        // 显示错误提示
                        showShortToast(event.text)
                    }
                }
            }, IgnoreThrowableAction())
        )
    }

    /**
     * 处理返回按钮点击事件。
     * 返回false表示不消耗事件，允许继续处理返回键。
     * @return false表示继续由其他监听器处理
     */
    override fun onBackPressed(): Boolean {
        // 发送事件，携带登录来源和额外数据
        RxBus.post(TextArgs(loginSource, extraData))
        // The source and extra data are posted as TextArgs before returning, so listeners on the
        // bus receive them on every back press, and returning false lets the normal back handling
        // go on.
        return false
    }

    /**
     * 使用微信授权码登录。
     * 用授权码换取AccessToken，然后登录服务器。
     * @param code 微信返回的授权码
     */
    private fun loginWithCode(code: String) {
        // 检查是否已有登录请求进行中，避免重复请求
        if (loginInProgress) return
        // The flag is raised before the request, so another callback that arrives while the chain
        // runs returns at the guard above. doOnError clears it if the token exchange fails; on
        // success it stays set, and loginWithPassword or fetchUserProfile clears it later.
        loginInProgress = true

        // 使用授权码换取AccessToken并处理结果
        addSubscription(
            bindToLifecycle(WeixinHelper.getInstance().getAccessToken(code))
                .doOnError { loginInProgress = false }
                .subscribe(
                    { token: WeixinAccessToken -> loginWithPassword(token) },
                    HttpErrorToastHandler(this, false, false)
                )
        )
    }

    /**
     * 初始化视图。
     * @param savedInstanceState 保存实例状态的Bundle
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        //1. 设置微信登录按钮
        val wxLoginBtn: ImageView? = findView<ImageView>(R.id.img_wx)
        // 按钮埋点
        val wxLoginProperties = HashMap<String, Any>()
        wxLoginProperties["element_content"] = "微信登录"
        SensorsTracker.trackEvent(wxLoginBtn, tracker, wxLoginProperties)
        if (wxLoginBtn != null) {
            wxLoginBtn.setOnClickListener(object : GKOnClickListener() {
                // hashId is the tag that the RxBus filter in onInitSubscriptions matches, which
                // ties the authorization result to this fragment instance. This button has no
                // loginInProgress guard, but a second code that arrives mid-chain is dropped in
                // loginWithCode.
                override fun onViewClicked(id: Int, v: View) {
                    // 触发微信授权请求
                    // 使用hashId作为回调的标记
                    // 以处理回调中的当前Fragment
                    WeixinHelper.getInstance().requestLogin(hashId)
                }
            })
        }
        //2. 设置手机号登录按钮
        val mobileLoginBtn: TextView? = findView<TextView>(R.id.txt_mobile)
        // 按钮埋点
        val mobileLoginProperties = HashMap<String, Any>()
        mobileLoginProperties["element_content"] = "手机登录"
        SensorsTracker.trackEvent(mobileLoginBtn, tracker, mobileLoginProperties)
        if (mobileLoginBtn != null) {
            mobileLoginBtn.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View) {
                    // While a WeChat chain is running, the tap is ignored; otherwise the
                    // phone-login fragment receives the same source and extra data this fragment
                    // was given.
                    if (loginInProgress) return
                    // 显示手机号登录Fragment
                    MobileLoginFragment.newInstance(loginSource, extraData).show()
                }
            })
        }

        //3. 设置协议链接点击事件
        val agreementLink: TextView? = findView<TextView>(R.id.tv_agreement_off_seat)
        if (agreementLink != null) {
            agreementLink.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View) {
                    if (loginInProgress) return
                    // 打开协议页面
                    LoginRelatedBrowserFragment.factory
                        .newInstance("https://webapp.example/webview/agreement").show()
                    SensorsEventParams(true).pageName = "示例用户协议"
                }
            })
        }
        //4. 设置协议文本，包含可点击链接
        val protocolBtn: TextView? = findView<TextView>(R.id.tv_txt)
        if (protocolBtn != null) {
            // The protocol string resource is formatted with the normal and pressed clickable
            // colors as its two arguments.
            HtmlFormat.setStringRes(
                protocolBtn, R.string.protocol_html, arrayOf<Any>(
                    HtmlFormat.toColorArg(R.color.clickable_text_color_normal),
                    HtmlFormat.toColorArg(R.color.clickable_text_color_press)
                ), null
            )
        }
        //5. 设置隐私条款点击事件
        if (protocolBtn != null) {
            // The whole protocol text view is one click target, and unlike the phone-login and
            // agreement links it is not guarded by loginInProgress.
            protocolBtn.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View) {
                    // 打开隐私条款页面
                    LoginRelatedBrowserFragment.factory
                        .newInstance("https://webapp.example/webview/privacy").show()
                }
            })
        }

        // 6. 根据上次登录方式显示对应的标记
        val mobileMark: ImageView? = findView<ImageView>(R.id.tv_s1)
        val weixinMark: ImageView? = findView<ImageView>(R.id.tv_s2)
        // Only "mobile" or "weixin" shows a mark; each case shows its own mark, hides the other
        // and returns early. A null value or any other string falls through to the code below,
        // which hides both marks. For example, after fetchUserProfile stores "weixin", the next
        // visit shows only the WeChat mark.
        val lastLoginType = PrefsStore.getString("last_login_type")
        if (lastLoginType != null) {
            when (lastLoginType) {
                "mobile" -> {
                    if (null != mobileMark) {
                        mobileMark.visibility = View.VISIBLE
                    }
                    if (null != weixinMark) {
                        weixinMark.visibility = View.GONE
                    }
                    return
                }

                "weixin" -> {
                    if (null != mobileMark) {
                        mobileMark.visibility = View.GONE
                    }
                    if (weixinMark != null) {
                        weixinMark.visibility = View.VISIBLE
                    }
                    return
                }
            }
        }
        if (mobileMark != null) {
            mobileMark.visibility = View.GONE
        }
        if (weixinMark != null) {
            weixinMark.visibility = View.GONE
        }
    }

    /**
     * 读取Fragment参数。
     * 从Arguments中获取登录来源和额外数据，设置页面跟踪参数。
     * @param args 包含参数的Bundle
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // 1. 从Arguments中获取登录来源和额外数据
        val bundle = getArguments()
        // The keys match newInstance, and the flag is reset so each read of the arguments starts
        // with no login marked as running.
        loginSource = bundle?.getString("login-source")
        extraData = bundle?.getBundle("login-extra-data")
        loginInProgress = false

        // 2. 设置页面跟踪参数，记录页面浏览事件
        tracker.pageName = "登录页"
        // setupBackButton fills the tracker's source fields from the extra data before track()
        // sends the page view, so the event carries the banner source when one was passed.
        setupBackButton()
        tracker.track()
    }

    /**
     * 使用微信AccessToken登录服务器。
     * 区分GP版本和非GP版本的登录方式，并处理登录结果。
     * @param weixinToken 微信AccessToken响应对象
     */
    private fun loginWithPassword(weixinToken: WeixinTokenResponse?) {
        if (weixinToken != null) {
            // 1 创建登录请求对象
            val request = LoginRequest()
            // The approach string depends on AppUtils.isGpVersion(): weixin_app_gp when true,
            // weixin_app otherwise. The WeChat openid is sent as the username and the WeChat
            // access token as the password under the password grant type.
            request.setAuthApproach(if (AppUtils.isGpVersion()) "weixin_app_gp" else "weixin_app")
            request.setGrantType("password")
            request.setUsername(weixinToken.openid)
            request.setPassword(weixinToken.accessToken)

            // 2 尝试使用微信AccessToken登录
            val accountService =
                ApiClient.getInstance()
                    .withHeaders(buildHeaders())
                    .create(AccountService::class.java)
            // The JWT request runs on the IO scheduler with the headers from buildHeaders, and
            // doOnError clears the flag before the error handler runs. A 401 whose error code
            // equals user_not_found, ignoring case, opens BindMobileFragment in weixin_register
            // mode with the WeChat token and no OAuth token; any other error, including a null
            // error body, goes to the base handler. For example, a 401 with USER_NOT_FOUND leads
            // to binding, while a 500 gets the default handling.
            addSubscription(
                // 在指定调度器上执行请求
                bindToLifecycle(accountService.requestJwt(null, request).subscribeOn(rx.schedulers.Schedulers.io()))
                    .doOnError { loginInProgress = false }
                    .subscribe(
                        // 2.1.1 登录成功，获取用户详细信息
                        { oAuthToken: OAuthToken? -> fetchUserProfile(oAuthToken) },
                        object : HttpErrorToastHandler(this@WeixinLoginFragment, true, true) {
                            /**
                             * 处理HTTP错误回调。
                             * 判断用户是否未注册，如果未注册则跳转到绑定手机页面。
                             * @param code HTTP错误码
                             * @param error Api错误对象
                             */
                            override fun onHttpError(code: Int, error: ApiError?) {
                                // 2.2 微信AccessToken登录失败
                                if (code == 401 && error?.code.equals(
                                        "user_not_found", ignoreCase = true
                                    )
                                ) {
                                    // 2.2.1 用户未注册，跳转到绑定手机页面
                                    BindMobileFragment.newInstance(
                                        loginSource, extraData, "weixin_register",
                                        weixinToken, null
                                    )
                                        .show()
                                } else {
                                    // 2.2.2 其他错误
                                    super.onHttpError(code, error)
                                }
                            }
                        }
                    ))
        } else {
            // 微信AccessToken为空，取消登录
            loginInProgress = false
        }
    }

    /**
     * 获取用户详细信息。
     * 使用JWT令牌获取用户信息。
     * @param oAuthToken OAuth令牌
     */
    private fun fetchUserProfile(oAuthToken: OAuthToken?) {
        if (oAuthToken != null) {
            // 使用JWT令牌获取用户详细信息
            val headers: MutableMap<String, String> = HashMap()
            // The profile request carries only this header, built as the word JWT, a space, then
            // the access token, and it runs on the IO scheduler. doAfterTerminate clears
            // loginInProgress after success and after error alike.
            headers["Authorization"] =
                String.format("%s %s", "JWT", oAuthToken.accessToken)
            val accountApi = RetrofitClient.getInstance()
                .createClientWithHeaders(headers)
                .create(AccountApi::class.java)
            // 在指定调度器上执行请求
            addSubscription(bindToLifecycle(accountApi.getAccount(null).subscribeOn(rx.schedulers.Schedulers.io()))
                // 重置登录状态
                .doAfterTerminate(Action0 { loginInProgress = false })
                .subscribe({ me: UserDetail? ->
                    // 获取用户详情成功
                    if (!TextUtils.isEmpty(me?.mobile)) {
                        // 手机号已存在，完成登录流程
                        UserSession.setToken(oAuthToken)
                        // A non-empty mobile completes login in this order: the token and account
                        // go into UserSession, TitleBundleFlagArgs is posted, last_login_type
                        // becomes weixin, and the stack is popped back to TAG. A null profile or
                        // an empty mobile opens BindMobileFragment in weixin_login mode with the
                        // OAuth token and no WeChat token, and leaves the session unchanged.
                        UserSession.setAccount(me)
                        RxBus.post(TitleBundleFlagArgs(loginSource, extraData))
                        //存储登录类型，微信登录
                        PrefsStore.putString("last_login_type", "weixin")
                        //关闭登录页面
                        popToTag(TAG, true)
                    } else {
                        // 手机号不存在，跳转到绑定手机页面
                        BindMobileFragment.newInstance(
                            loginSource,
                            extraData,
                            "weixin_login",
                            null,
                            oAuthToken
                        ).show()
                    }
                },
                    HttpErrorToastHandler(this, true, true)
                ))
        } else {
            // 获取登录令牌失败，取消登录
            loginInProgress = false
        }
    }

    // 返回Fragment布局资源ID
    override fun getLayoutId(): Int {
        return R.layout.fragment_weixin_login
    }

    /**
     * TAG is the class name, the same value fetchUserProfile passes to popToTag.
     */
    companion object {
        // Fragment标签，用于在导航栈中标识此Fragment
        val TAG: String = WeixinLoginFragment::class.java.name

        /**
         * 创建WeixinLoginFragment实例。
         * @param loginSource 登录来源标识
         * @param extraData 额外数据Bundle
         * @return 配置好的WeixinLoginFragment实例
         */
        fun newInstance(loginSource: String?, extraData: Bundle?): WeixinLoginFragment {
            // The argument keys must match those read in onReadArguments; this fragment uses
            // login-source, while PrivacyPolicyFragment uses login-from.
            val args = Bundle()
            args.putString("login-source", loginSource)
            args.putBundle("login-extra-data", extraData)
            val fragment = WeixinLoginFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
