/*
 * A withdrawal screen that loads the balance and the payout account, restyles itself by account
 * type, and submits a withdrawal amount. Showing, resuming or a BalanceChangedEvent on the bus
 * starts a fetch that zips the two requests; each request turns its own failure into null, so the
 * zip always emits one pair. The flags hasWithdrawAccount, balanceLoaded and loading are shared
 * between the fetch, the styling getters and the click handlers, and updateViews reads them. A
 * confirmed amount is validated locally, posted, and on success a BalanceChangedEvent2 is posted
 * and the fragment finishes.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.app.balance.event.BalanceChangedEvent
import com.dorveria.handshake.module.balance.event.BalanceChangedEvent2
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as ErrorMessageAction
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair as ListWithTag
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentorold.MentoroldNetManager as NetManager
import com.dorveria.handshake.mentorold.api.OldBankService
import com.dorveria.handshake.payment.model.BankAccount as WithdrawAccount
import com.dorveria.handshake.client.model.AmountRequest as WithdrawRequest
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class OldWithdrawFragment : FDFragment() {

    private var headerBackground: ImageView? = null
    private var iconView: ImageView? = null
    private var accountText: TextView? = null
    private var amountInput: EditText? = null
    private var arrivalHintText: TextView? = null
    private var bankHintText: TextView? = null
    private var confirmButton: TextView? = null

    /**
     * Becomes true only after a fetch in which both the balance and the account succeeded; after
     * that loadIfIdle starts no new fetch, though bus events still do.
     */
    private var loading = false
    private var balanceLoaded = false
    /**
     * Also set to true by the account error handler on a "not_found" code, so here true can mean
     * "known to have no account" with withdrawAccount left null.
     */
    private var hasWithdrawAccount = false
    private var balance: Int? = null
    private var withdrawAccount: WithdrawAccount? = null
    /**
     * Guards submitWithdraw against double taps; every early return clears it, and
     * doAfterTerminate clears it once the request ends.
     */
    private var submitting = false
    /**
     * Balance failures are queued here and reported after the zip emits; account failures are
     * reported at once through errorHandler.
     */
    private val errors = ArrayList<Throwable>()

    private val accountText_Accessor: CharSequence
        get() {
            // Three cases: no account state gives "--"; a null account (the "not_found" case)
            // falls through to the setup prompt; otherwise the text depends on type. For a bank
            // account, non-digits are stripped, e.g. "**** 1234" becomes "1234".
            if (!hasWithdrawAccount) return "--"

            return withdrawAccount?.let { account ->
                when (account.type) {
                    "alipay" -> "${account.accountId} >"
                    "bank" -> account.accountId?.replace("\\D".toRegex(), "")
                    else -> account.accountId
                }
            } ?: "没有设置支付宝，点击设置 >"
        }

    private val withdrawTitle: String
        get() = when {
            // A null account while hasWithdrawAccount is true gets the Alipay title, matching the
            // Alipay styling chosen by chooseByAccountType.
            hasWithdrawAccount -> withdrawAccount?.let { account ->
                when (account.type) {
                    "alipay" -> "提款到支付宝"
                    "bank" -> "提款到银行卡"
                    else -> "提款"
                }
            } ?: "提款到支付宝"
            else -> "提款"
        }

    private val iconResource: Int
        get() = chooseByAccountType(
            trueValue = R.drawable.icon_withdraw_bg_alipay,
            falseValue = R.drawable.icon_withdraw_bg_bank
        )

    private val badgeBackground: Int
        get() = chooseByAccountType(
            trueValue = R.drawable.bg_white_radius_10,
            falseValue = R.color.withdraw_bank
        )

    private val textColor: Int
        get() = chooseByAccountType(
            trueValue = "#00adf4",
            falseValue = "#ffffff"
        ).let(Color::parseColor)

    private val primaryBackground: Int
        get() = chooseByAccountType(
            trueValue = R.color.colorPrimary,
            falseValue = R.color.withdraw_bank
        )

    private val buttonBackground: Int
        get() = chooseByAccountType(
            trueValue = R.drawable.bg_btn_withdraw,
            falseValue = R.drawable.bg_btn_withdraw_bank
        )

    private val arrivalNotice: String
        get() = chooseByAccountType(
            trueValue = "预计3个工作日内到账",
            falseValue = "将在3个工作日内完成支付，具体到账时间以银行为准"
        )

    private val feeVisibility: Int
        get() = when {
            // Visible in the same cases where chooseByAccountType picks its first value, except
            // that no account state hides it here.
            hasWithdrawAccount && (withdrawAccount == null || withdrawAccount?.type == "alipay") -> View.VISIBLE
            else -> View.INVISIBLE
        }

    private val errorHandler: ErrorMessageAction
        get() = object : ErrorMessageAction(this@OldWithdrawFragment) {
            override fun handleApiError(responseCode: Int, error: ApiError?) {
                // A "not_found" code is not reported; it marks the account as missing-but-known,
                // so the click handler can open account setup.
                hasWithdrawAccount = if (error?.code == "not_found") {
                    true
                } else {
                    super.handleApiError(responseCode, error)
                    false
                }
            }

            override fun handleThrowable(throwable: Throwable) {
                super.handleThrowable(throwable)
                hasWithdrawAccount = false
            }
        }

    private val balanceObservable: Observable<Int?>
        get() = NetManager.getInstance()
            .create(OldBankService::class.java)
            .getBalance(null)
            .subscribeOn(Schedulers.io())
            .map { it?.balance }

    private val withdrawAccountObservable: Observable<WithdrawAccount>
        get() = NetManager.getInstance()
            .create(OldBankService::class.java)
            .getWithdrawAccount(null)
            .subscribeOn(Schedulers.io())

    override fun getLayoutId(): Int = R.layout.fragment_withdraw

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        (backButton as? ImageView)?.setImageResource(R.drawable.bg_back_withdraw)
        titleView?.setTextColor(Color.parseColor("#ffffff"))
        setDividerVisibility(View.GONE)

        // Casts are nullable, so a missing view only disables the safe-call updates below instead
        // of throwing.
        headerBackground = findViewById(R.id.background_view) as ImageView?
        iconView = findViewById(R.id.icon_view) as ImageView?
        accountText = findViewById(R.id.account_text) as TextView?
        amountInput = findViewById(R.id.amount_input) as EditText?
        arrivalHintText = findViewById(R.id.arrival_hint_text) as TextView?
        bankHintText = findViewById(R.id.bank_hint_text) as TextView?
        confirmButton = findViewById(R.id.confirm_button) as TextView?

        accountText?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                if (hasWithdrawAccount) {
                    // Only the Alipay case or the missing-account case opens the settings screen;
                    // a bank account is not editable from here.
                    if (withdrawAccount != null && withdrawAccount?.type != "alipay") return
                    PayOffSettingFragment.newInstance().start()
                }
            }
        })

        val elementViewProperties = HashMap<String, Any>().apply {
            put("element_content", "确认")
        }
        AnalyticsTracker.trackElement(confirmButton, screenViewHelper, elementViewProperties)

        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                val value = amountInput?.text.toString()
                submitWithdraw(value)
            }
        })

        // Renders the placeholder state before any data arrives.
        updateViews()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        screenViewHelper.setScreenName("人工提现")
        screenViewHelper.update()
    }

    private fun fetchBalanceAndAccount() {
        val zipped = Observable.zip(
            balanceObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { balanceLoaded = true }
                .doOnError {
                    balanceLoaded = false
                    errors.add(it)
                }
                .onErrorReturn { null },
            withdrawAccountObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { hasWithdrawAccount = true }
                .doOnError { errorHandler.call(it) }
                .onErrorReturn { null },
            Func2 { t1: Int?, t2: WithdrawAccount? -> ListWithTag(t1, t2) }
        )

        val subscription = bindToLifecycle(zipped)
            .subscribe({ result ->
                loading = balanceLoaded && hasWithdrawAccount
                if (balanceLoaded) balance = result.first
                if (hasWithdrawAccount) withdrawAccount = result.second
                if (balanceLoaded || hasWithdrawAccount) updateViews()

                // pendingErrors is the same list as errors, so removing from it drains the field;
                // each queued error is shown in arrival order.
                val pendingErrors = errors
                if (pendingErrors.isNotEmpty()) {
                    val handler = ErrorMessageAction(this@OldWithdrawFragment)
                    do {
                        handler.call(pendingErrors.removeAt(0))
                    } while (errors.isNotEmpty())
                }
            }, ErrorAction())

        addSubscription(subscription)
    }

    private fun updateViews() {
        setToolbarBackground(primaryBackground)
        setTitle(withdrawTitle)

        headerBackground?.setBackgroundResource(primaryBackground)

        iconView?.apply {
            setBackgroundResource(primaryBackground)
            setImageResource(iconResource)
        }

        accountText?.apply {
            setBackgroundResource(badgeBackground)
            setTextColor(textColor)
            // Keeps the current typeface family and only switches the style: normal for Alipay or
            // unknown, bold for a bank account.
            setTypeface(typeface, chooseByAccountType(Typeface.NORMAL, Typeface.BOLD))
            text = accountText_Accessor
        }

        amountInput?.apply {
            // Shows "--" until a balance has been loaded.
            hint = "本次最多可提现¥${balance ?: "--"}"
        }

        arrivalHintText?.text = arrivalNotice
        bankHintText?.visibility = feeVisibility
        confirmButton?.setBackgroundResource(buttonBackground)
    }

    private fun submitWithdraw(valueText: String?) {
        if (submitting) return
        submitting = true

        val account = withdrawAccount
        // No loaded account (including the "not_found" case) blocks submission before any parsing.
        if (account == null) {
            submitting = false
            showShortToast("请设置支付宝！")
            return
        }

        val parsedAmount = try {
            // Parsing examples: "12" gives 12, "" gives null, "1.5" or "abc" throws
            // NumberFormatException and shows the format error.
            valueText?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            submitting = false
            showShortToast("金额填写有误！")
            return
        }

        // Null means nothing was typed; values such as "0" or "-3" parse but fall below the
        // minimum of 1.
        if (parsedAmount == null || parsedAmount < 1) {
            submitting = false
            showShortToast(if (parsedAmount == null) "请输入金额！" else "金额应大于0！")
            return
        }

        val request = WithdrawRequest().apply {
            amount = parsedAmount
        }

        val subscription = bindToLifecycle(
            NetManager.getInstance()
                .create(OldBankService::class.java)
                .createWithdraw(null, request)
                .subscribeOn(Schedulers.io())
        )
            .doAfterTerminate { submitting = false }
            .subscribe({ response ->
                if (response != null) {
                    EventBus.post(BalanceChangedEvent2())
                    finishFragment()
                }
            }, object : ErrorMessageAction(this@OldWithdrawFragment) {
                override fun handleApiError(responseCode: Int, error: ApiError?) {
                    // Only a 404 with "not_found" gets this message; other "not_found" responses
                    // fall through to the checks below.
                    if (responseCode == 404 && error?.code == "not_found") {
                        showMessage("余额账户不存在！")
                        return
                    }
                    // Known withdrawal codes show their own toast; anything else gets the generic
                    // handling.
                    if (handleWithdrawError(error)) return
                    super.handleApiError(responseCode, error)
                }
            })

        addSubscription(subscription)
    }

    private fun handleWithdrawError(error: ApiError?): Boolean {
        // Returns true when the code was recognised and a toast shown, telling the caller to skip
        // the default handling.
        return when (error?.code) {
            "withdraw_forbidden" -> {
                showShortToast("您的账户已冻结，暂时不支持提现")
                true
            }
            "not_allowed" -> {
                showShortToast("提款次数超过上限！")
                true
            }
            "not_enough" -> {
                showShortToast("余额不足！")
                true
            }
            else -> false
        }
    }

    // Picks falseValue only when a loaded account is not an Alipay one.
    private fun <T> chooseByAccountType(trueValue: T, falseValue: T): T {
        // Example: an Alipay account, a null account or no account state all give trueValue; only
        // a loaded "bank" or other type gives falseValue.
        return if (hasWithdrawAccount && withdrawAccount != null && withdrawAccount?.type != "alipay") falseValue else trueValue
    }

    override fun releaseData() {
        super.releaseData()
        // Cleared so a later updateViews shows placeholders rather than data from a previous
        // session.
        balance = null
        withdrawAccount = null
    }

    override fun releaseViews() {
        super.releaseViews()
        // After this the safe calls in updateViews and the click handlers become no-ops.
        headerBackground = null
        iconView = null
        accountText = null
        amountInput = null
        arrivalHintText = null
        bankHintText = null
        confirmButton = null
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        val subscription = bindToLifecycle(EventBus.observe(BalanceChangedEvent::class.java))
            .subscribe({ fetchBalanceAndAccount() }, ErrorAction())
        addSubscription(subscription)
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        loadIfIdle()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while hidden, so a hidden fragment does not refetch; onFragmentShow covers the
        // later reveal.
        if (isVisible) loadIfIdle()
    }

    private fun loadIfIdle() {
        if (loading) return
        // A zero-delay timer defers the fetch out of the current lifecycle callback and ties it to
        // the fragment lifecycle through bindToLifecycle.
        val subscription = bindToLifecycle(Observable.timer(0L, TimeUnit.MILLISECONDS))
            .subscribe({ fetchBalanceAndAccount() }, ErrorAction())
        addSubscription(subscription)
    }

    companion object {
        fun newInstance(): OldWithdrawFragment = OldWithdrawFragment()
    }
}
