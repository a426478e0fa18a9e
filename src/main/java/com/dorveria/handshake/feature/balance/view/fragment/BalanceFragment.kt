/*
 * Shows a wallet screen with total, withdrawable and frozen amounts, filled from two balance
 * services queried in parallel. refreshAll zips both requests, and each side records success in a
 * flag or collects its error instead of failing the zip. mergeBalanceData then updates only the
 * fields whose source succeeded, redraws the views and reports the collected errors. The merged
 * data and the flag for a fully successful refresh go through saveState and initData, so a
 * recreated screen shows the old numbers and skips reloading. A WeChat OAuth result event for this
 * fragment starts an account bind, and a successful bind opens the new withdraw screen.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.mentorauthv2.Mentorauthv2NetManager
import com.dorveria.handshake.auth.api.LoginService
import com.dorveria.handshake.auth.model.LoginRequest
import com.dorveria.handshake.auth.model.LoginResponse
import com.dorveria.handshake.mentorbankv1.MentorBankv1NetManager
import com.dorveria.handshake.mentorbankv1.api.BankService
import com.dorveria.handshake.mentorbankv1.model.BalanceInfo
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.common.model.holder.TaggedValue as WeChatAuthEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.util.rx.EventSubscriber
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.utils.ChannelUtils
import com.dorveria.handshake.common.permission.helper.PermissionHelper
import com.dorveria.handshake.common.utils.text.StringUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.balance.view.AboutWithdrawDialogFragment
import com.dorveria.handshake.mentorold.MentoroldNetManager
import com.dorveria.handshake.mentorold.api.OldBankService
import com.dorveria.handshake.legacy.model.BalanceResponse
import com.dorveria.handshake.module.alert.dialog.event.AlertParams
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.module.balance.event.BalanceChangedEvent2
import com.dorveria.handshake.module.balance.data.model.BalanceData
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorMessageAction
import com.dorveria.handshake.feature.common.model.helper.UserSession as FeatureSwitch
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import com.dorveria.handshake.wechat.user.WechatUserResponse as WeChatAccessToken
import com.dorveria.handshake.wechat.WeixinHelper as WeChatApiClient
import com.dorveria.handshake.auth.model.WeixinTokenResponse as WeChatAuthCode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Loading is triggered by becoming visible, by resuming while visible, and by a
 * BalanceChangedEvent2 on the event bus.
 */
class BalanceFragment : FDFragment() {

    private var frozenBalanceView: TextView? = null

    private var totalBalanceView: TextView? = null

    /**
     * True only when the last merge had both requests succeed, so a fully loaded screen is not
     * reloaded on every resume.
     */
    private var refreshedLastTime: Boolean = false

    /**
     * Set on the main thread by each request stream before the zip emits, and read by
     * mergeBalanceData to decide which fields to overwrite.
     */
    private var bankFetched = false
    private var netFetched = false
    private var dataHelper: BalanceData? = null
    private var withdrawableView: TextView? = null
    /**
     * Filled while a refresh runs, emptied by the flush methods after the merge; refreshAll clears
     * both lists first so stale errors are not shown twice.
     */
    private val bankErrors = mutableListOf<Throwable>()
    private val netErrors = mutableListOf<Throwable>()

    private fun callServicePhone() {
        // A denied permission just skips the call, and an error in the permission stream is
        // dropped by ErrorAction.
        PermissionHelper.Requester.request(this, android.Manifest.permission.CALL_PHONE)
                .subscribe({ granted: Boolean ->
                    if (granted) {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.data = Uri.parse("tel:" + "555-0100")
                        startActivity(intent)
                    }
                }, ErrorAction())
    }

    private fun buildAuthHeaders() = HashMap<String, String>(1).apply {
        this["Authorization"] = buildJwtToken()
    }

    /**
     * The platform value depends on the distribution channel, and the WeChat access token and
     * openId go into the login request.
     */
    private fun buildBindParams(weixinAccessToken: WeChatAuthCode) =
            LoginRequest().apply {
                platform = if (ChannelUtils.isGooglePlay()) "weixin_app_gp" else "weixin_app"
                grantType = "password"
                accessToken = weixinAccessToken.accessToken
                openId = weixinAccessToken.openId
            }

    private fun buildJwtToken() =
            "JWT " + FeatureSwitch.getJwtToken()

    private fun flushBankErrors() {
        // The handler is built only when there is something to report; errors are removed and
        // reported oldest first until the list is empty.
        if (bankErrors.isNotEmpty()) {
            val errorAction = ErrorMessageAction(this)
            do {
                errorAction.call(bankErrors.removeAt(0))
            } while (bankErrors.isNotEmpty())
        }
    }

    /**
     * Same draining as flushBankErrors, but for errors from the older balance service.
     */
    private fun flushNetErrors() {
        if (netErrors.isNotEmpty()) {
            val errorHandler = ErrorHandler2(this)
            do {
                errorHandler.call(netErrors.removeAt(0))
            } while (netErrors.isNotEmpty())
        }
    }

    private fun loadBalanceIfVisible() {
        // A zero-delay timer posts refreshAll as a later emission bound to the lifecycle, so it
        // does not run inside the visibility or resume callback itself.
        if (!refreshedLastTime) {
            bindSubscription(bindLifecycle(Observable.timer(0, TimeUnit.MILLISECONDS))
                    .subscribe({
                        refreshAll()
                    }, ErrorAction()))
        }
    }

    private fun loginWithWeixinToken(authCode: String) {
        // Exchanges the OAuth code for a WeChat token, then binds it to the account; any error
        // along the chain goes to ErrorHandler2.
        bindSubscription(bindLifecycle(WeChatApiClient.getInstance().getAccessToken(authCode)
                .flatMap { weixinAccessToken: WeChatAccessToken -> requestWeixinBind(weixinAccessToken) })
                .subscribe({ zipData2: ListWithTag<LoginResponse, String?> ->
                    val loginResponse = zipData2.data1
                    // A non-empty token in the login response counts as a successful bind.
                    if (StringUtils.isNotEmpty(loginResponse.token)) {
                        markWithdrawAccepted()
                    } else {
                        showShortToast("微信绑定失败")
                    }
                }, ErrorHandler2(this)))
    }

    private fun markWithdrawAccepted() {
        // Marks the cached user as WeChat-bound and saves it, so the auto-withdraw button opens
        // the withdraw screen from now on.
        val user = FeatureSwitch.CurrentUserHolder.get()
        user?.isWxBound = true
        FeatureSwitch.updateUser(user)
        NewWithdrawFragment.create().open()
    }

    private fun mergeBalanceData(zipData2: ListWithTag<Int?, Int?>) {
        // For example, bank succeeds and net fails: refreshedLastTime becomes false, total is
        // replaced, withdrawable keeps its previous value, and the next visibility or resume tries
        // again.
        refreshedLastTime = bankFetched && netFetched
        // Does nothing after releaseData has nulled the data holder.
        dataHelper?.let {
            if (bankFetched) {
                it.total = zipData2.data1
            }
            if (netFetched) {
                // The second value is multiplied by 100 before it is stored, so 12 from this
                // service becomes 1200.
                it.withdrawable = zipData2.second?.times(100)
            }
            val withdrawable = it.withdrawable
            val withdrawableValue = withdrawable ?: 0
            val total = it.total
            // Null counts as 0 on both sides. For example, withdrawable 1200 and total 300 give a
            // frozen value of 1500.
            it.frozen = withdrawableValue + (total ?: 0)
        }
        // Views are left alone when both requests failed, so the last shown numbers stay.
        if (bankFetched || netFetched) {
            updateBalanceViews()
        }
        // Errors are reported after the views are updated, so a partly failed refresh still shows
        // the side that succeeded.
        flushBankErrors()
        flushNetErrors()
    }

    /**
     * Runs on the IO scheduler and maps a null response to 0, so a success always emits a number.
     */
    private fun requestBankBalance() =
            MentorBankv1NetManager.get().create(BankService::class.java).getBalance(null)
                    .subscribeOn(Schedulers.io())
                    .map(BankBalanceExtractor)

    private fun requestNetBalance() =
            MentoroldNetManager.get().create(OldBankService::class.java).getBalance(null)
                    .subscribeOn(Schedulers.io())
                    .map(NetBalanceExtractor)

    /**
     * Sends the current JWT as Authorization and pairs the login response with the WeChat unionId
     * for the subscriber.
     */
    private fun requestWeixinBind(weixinAccessToken: WeChatAuthCode): Observable<ListWithTag<LoginResponse, String?>> =
            Mentorauthv2NetManager.get()
                    .withHeaders(buildAuthHeaders())
                    .create(LoginService::class.java)
                    .login(null, buildBindParams(weixinAccessToken))
                    .map { loginResponse: LoginResponse ->
                        ListWithTag(
                                loginResponse,
                                weixinAccessToken.unionId
                        )
                    }
                    .subscribeOn(Schedulers.io())

    private fun showAboutWithdrawDialog() {
        // Waits 300 ms before opening the dialog; the lifecycle binding drops the timer if the
        // fragment goes away first.
        bindSubscription(bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe(AboutWithdrawDialogAction, ErrorAction()))
    }

    private fun showAboutWithdrawDialogIfNeeded() {
        // Shows the dialog only while this preference is unset or false.
        if (!SharedPrefs.Prefs.getBoolean("is_about_withdraw_dialog_showed", false)) {
            showAboutWithdrawDialog()
        }
    }

    private fun updateBalanceViews() {
        // PriceFormatter gets the nullable values as stored; nothing is drawn when the data holder
        // is null.
        dataHelper?.let {
            totalBalanceView?.text = PriceFormatter.format(it.total)
            withdrawableView?.text = PriceFormatter.format(it.withdrawable)
            frozenBalanceView?.text = PriceFormatter.format(it.frozen)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_balance
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // With no saved state the screen starts empty and the first visibility triggers a load.
        if (bundle == null) {
            refreshedLastTime = false
            dataHelper = BalanceData()
        } else {
            val gson = Gson()
            // The keys here must match those written in saveState.
            refreshedLastTime = bundle.getBoolean("refresh-data-successfully-for-last-time", false)
            // Fall back to empty data when the saved state is missing or unreadable
            try {
                dataHelper = gson.fromJson<BalanceData>(
                        bundle.getString("data-helper"),
                        object : TypeToken<BalanceData>() {}.type
                )
                if (dataHelper == null) {
                    dataHelper = BalanceData()
                }
            } catch (e: JsonSyntaxException) {
                if (dataHelper == null) {
                    dataHelper = BalanceData()
                }
            } catch (th: Throwable) {
                if (dataHelper == null) {
                    dataHelper = BalanceData()
                }
                throw th
            }
        }
        // Screen name tracking is set after data setup so the screen view is reported once per
        // initData.
        showAboutWithdrawDialogIfNeeded()
        screenViewHelper.setScreenName("钱包")
        screenViewHelper.update()
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        setTitle("钱包")
        // Views are looked up here and nulled in releaseViews; every later access goes through
        // safe calls.
        totalBalanceView = findViewById(R.id.text_view_balance) as TextView?
        withdrawableView = findViewById(R.id.text_view_withdrawable) as TextView?
        frozenBalanceView = findViewById(R.id.text_view_frozen) as TextView?
        val fundDetailLabel = findViewById<View>(R.id.label_fund_detail)
        // Each clickable element is registered with the analytics tracker together with its label
        // text before its click listener is set.
        AnalyticsTracker.trackElement(
                fundDetailLabel,
                screenViewHelper,
                hashMapOf<String, Any>(Pair("element_content", "明细"))
        )
        fundDetailLabel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                NewFundHistoryListFragment.create().open()
            }
        })
        val autoWithdrawButton = findViewById<View>(R.id.button_auto_withdraw)
        AnalyticsTracker.trackElement(
                autoWithdrawButton,
                screenViewHelper,
                hashMapOf<String, Any>(Pair("element_content", "自动提现"))
        )
        // The auto-withdraw button checks the cached user at click time, so a bind completed by
        // markWithdrawAccepted takes effect without rebuilding the view.
        autoWithdrawButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                val user = FeatureSwitch.CurrentUserHolder.get()
                // Nothing happens unless isWxBound is exactly true. A null user or a null
                // flag is ignored.
                if (user?.isWxBound == true) {
                    NewWithdrawFragment.create().open()
                }
            }
        })
        val oldFundDetailLabel = findViewById<View>(R.id.label_old_fund_detail)
        AnalyticsTracker.trackElement(
                oldFundDetailLabel,
                screenViewHelper,
                hashMapOf<String, Any>(Pair("element_content", "明细"))
        )
        oldFundDetailLabel?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                OldFundHistoryListFragment.create().open()
            }
        })
        val oldWithdrawButton = findViewById<View>(R.id.button_old_withdraw)
        AnalyticsTracker.trackElement(
                oldWithdrawButton,
                screenViewHelper,
                hashMapOf<String, Any>(Pair("element_content", "人工提现"))
        )
        oldWithdrawButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                OldWithdrawFragment.newInstance().open()
            }
        })
        findViewById<View>(R.id.text_view_about_withdraw)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                AboutWithdrawFragment.create().open()
            }
        })
        findViewById<View>(R.id.button_alert_param)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Only posts an AlertParams event on the bus; whatever handles it lives outside
                // this class.
                EventBus.post(AlertParams())
            }
        })
        findViewById<View>(R.id.button_call_phone)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                callServicePhone()
            }
        })
        // Shows any restored data at once, before a network refresh finishes.
        updateBalanceViews()
    }

    override fun releaseData() {
        super.releaseData()
        // Clears the holder before dropping it; later merges then skip their data updates.
        dataHelper?.clear()
        dataHelper = null
    }

    override fun releaseViews() {
        super.releaseViews()
        totalBalanceView = null
        withdrawableView = null
        frozenBalanceView = null
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        loadBalanceIfVisible()
    }

    override fun onResume() {
        super.onResume()
        // Resume alone does not load; the fragment must also be visible.
        if (isVisible) {
            loadBalanceIfVisible()
        }
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        val gson = Gson()
        outState.putBoolean("refresh-data-successfully-for-last-time", refreshedLastTime)
        // Gson serializes the whole holder; a null holder is written as JSON null, which initData
        // turns back into empty data.
        outState.putString("data-helper", gson.toJson(dataHelper))
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Any balance change event forces a full reload, regardless of refreshedLastTime.
        bindSubscription(bindLifecycle(EventBus.observe(BalanceChangedEvent2::class.java))
                .subscribe({
                    refreshAll()
                }, ErrorAction()))
        bindSubscription(bindLifecycle(EventBus.observe(WeChatAuthEvent::class.java))
                .filter { weixinOAuthBackEvent ->
                    weixinOAuthBackEvent.state == hashId
                }
                .subscribe(object : EventSubscriber<WeChatAuthEvent>() {
                    override fun onEvent(weixinOAuthBackEvent: WeChatAuthEvent) {
                        // Only this exact error code starts the bind; any other code shows the
                        // event's message as a toast.
                        if (weixinOAuthBackEvent.errCode == 24928) {
                            loginWithWeixinToken(weixinOAuthBackEvent.code)
                        } else {
                            showShortToast(weixinOAuthBackEvent.message)
                        }
                    }
                }, ErrorAction()))
    }

    // Loads both balances in parallel; errors are collected and reported after the results are merged
    fun refreshAll() {
        // Both lists are emptied before new requests start, so each merge reports only this
        // refresh's errors.
        bankErrors.clear()
        netErrors.clear()
        // onErrorReturn turns a failure into a null value, so zip still emits one pair when one or
        // both requests fail; the fetched flags say which values are real.
        bindSubscription(bindLifecycle(Observable.zip(requestBankBalance()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { bankFetched = true }
                .doOnError {
                    bankFetched = false
                    bankErrors.add(it)
                }
                .onErrorReturn(IgnoreThrowableFunc), requestNetBalance()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { netFetched = true }
                .doOnError {
                    netFetched = false
                    netErrors.add(it)
                }
                .onErrorReturn(IgnoreThrowableFuncSecond), ZipIntegersFunc))
                .subscribe({
                    // mergeBalanceData runs on the main thread because both sides switch to it
                    // before the zip.
                    mergeBalanceData(it)
                }, ErrorAction()))
    }

    companion object {
        /**
         * The two arguments go into the analytics argument bundle, followed by four nulls.
         */
        @JvmStatic
        fun newInstance(firstArgument: String?, secondArgument: String?): BalanceFragment =
                BalanceFragment().apply {
                    arguments = ArgumentsUtils.buildArguments(
                            firstArgument,
                            secondArgument,
                            null,
                            null,
                            null,
                            null
                    )
                }

        /**
         * Opens the about-withdraw dialog when the delay timer fires; the tick value is ignored.
         */
        private object AboutWithdrawDialogAction : Action1<Long> {

            override fun call(tick: Long?) {
                AboutWithdrawDialogFragment.create().open()
            }
        }

        private object BankBalanceExtractor : Func1<BalanceInfo?, Int?> {

            /**
             * A null response counts as a balance of 0.
             */
            override fun call(balanceInfo: BalanceInfo?): Int =
                    balanceInfo?.balance ?: 0
        }

        private object IgnoreThrowableFunc : Func1<Throwable, Int?> {

            /**
             * Replaces a bank request error with null so the zip goes on; the error itself was
             * already stored by doOnError.
             */
            override fun call(e: Throwable?): Int? = null
        }

        private object IgnoreThrowableFuncSecond : Func1<Throwable, Int?> {

            /**
             * Does the same as IgnoreThrowableFunc for the older balance request.
             */
            override fun call(e: Throwable?): Int? = null
        }

        private object NetBalanceExtractor : Func1<BalanceResponse?, Int?> {

            override fun call(balanceResponse: BalanceResponse?): Int =
                    balanceResponse?.balance ?: 0
        }

        private object ZipIntegersFunc : Func2<Int?, Int?, ListWithTag<Int?, Int?>> {

            /**
             * The bank balance goes first and the older service's balance second, which is the
             * order mergeBalanceData reads them.
             */
            override fun call(newBalance: Int?, oldBalance: Int?): ListWithTag<Int?, Int?> =
                    ListWithTag<Int?, Int?>(newBalance, oldBalance)
        }
    }
}
