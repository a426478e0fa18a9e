/*
 * Lets the user withdraw an amount from their balance: it fetches and shows the current balance,
 * can fill the input with the whole balance, checks the typed amount and posts a withdrawal
 * request. The balance is reloaded through scheduleBalanceLoad whenever the fragment becomes
 * visible, or resumes while visible. That call runs loadBalance, which stores the result and calls
 * showBalance. The submitting flag is shared between the confirm handler and the request's
 * unsubscribe hook, so only one withdrawal runs at a time. On a successful result a
 * BalanceChangedEvent2 is posted on the event bus and the fragment goes back.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentorbankv1.MentorBankv1NetManager
import com.dorveria.handshake.mentorbankv1.api.BankService
import com.dorveria.handshake.mentorbankv1.model.BalanceInfo
import com.dorveria.handshake.client.model.AmountRequest as WithdrawRequest
import com.dorveria.handshake.mentorbankv1.model.WithdrawResult
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.module.balance.event.BalanceChangedEvent2
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

class NewWithdrawFragment : FDFragment() {

    companion object Factory {
        fun create(): NewWithdrawFragment {
            return NewWithdrawFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_withdraw_new
    }

    /**
     * Last balance returned by the service. It is null until the first load finishes and again
     * after releaseData, and 0 when the response itself is null.
     */
    private var balance: Int? = null

    private var balanceView: TextView? = null

    private var amountInput: EditText? = null

    /**
     * True from the moment a confirm tap is accepted until validation fails or the withdraw
     * subscription ends.
     */
    private var submitting: Boolean = false

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        SA_APP_VIEW_SCREEN_HELPER.apply {
            setScreenName("自动提现")
            trackViewScreen()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        this.setTitle("提现到微信")
        this.balanceView = this.findView(R.id.tv_balance) as TextView?
        this.amountInput = this.findView(R.id.et_amount) as EditText?

        val moneyButton: View? = this.findView(R.id.btn_withdraw_money)
        AnalyticsTracker.bindView(
            moneyButton,
            SA_APP_VIEW_SCREEN_HELPER,
            HashMap<String, Any>().apply {
                put("element_content", "全部提现")
            }
        )
        moneyButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                // Passes the current balance, which is still null if no load has finished yet.
                this@NewWithdrawFragment.amountInput?.setText(PriceFormatter.formatInput(this@NewWithdrawFragment.balance))
            }
        })

        val withdrawButton: View? = this.findView(R.id.tv_withdraw)
        AnalyticsTracker.bindView(
            withdrawButton,
            SA_APP_VIEW_SCREEN_HELPER,
            HashMap<String, Any>().apply {
                put("element_content", "确认")
            }
        )
        withdrawButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                this@NewWithdrawFragment.submitAmount(amountInput?.text.toString())
            }
        })
        // Renders the balance at once, so the label is set before the first load returns.
        this.showBalance()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        this.scheduleBalanceLoad()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs when the fragment is not on screen, so the reload is limited to the
        // visible case, and onFragmentVisible covers the fragment becoming visible later.
        if (this.isVisible) {
            this.scheduleBalanceLoad()
        }
    }

    /**
     * After these are nulled, showBalance and the click handlers reach the views only through safe
     * calls, so they do nothing.
     */
    override fun releaseViews() {
        super.releaseViews()
        this.balanceView = null
        this.amountInput = null
    }

    override fun releaseData() {
        super.releaseData()
        this.balance = null
    }

    private fun loadBalance() {
        this.bindSubscription(this.bindLifecycle(
                MentorBankv1NetManager
                        .getInstance()
                        .getService(BankService::class.java)
                        .getBalance(null)
                        .subscribeOn(Schedulers.io()))
                .subscribe(Action1<BalanceInfo> {
                    // A null BalanceInfo is shown as a zero balance rather than keeping the old
                    // value.
                    this.balance = it?.getBalance() ?: 0
                    this.showBalance()
                }, ErrorHandler2(this)))
    }

    private fun scheduleBalanceLoad() {
        // A zero-delay timer runs loadBalance from the timer's callback instead of inline. Both
        // the timer and the load are bound to the fragment lifecycle, and timer errors are
        // ignored.
        this.bindSubscription(this.bindLifecycle(
                Observable.timer(0, TimeUnit.MILLISECONDS)).subscribe(
                Action1<Long> {
                    this.loadBalance()
                }, ErrorAction()))
    }

    private fun showBalance() {
        this.balanceView?.text = "¥ ${PriceFormatter.format(this.balance)}"
    }

    private fun submitAmount(amount: String?) {
        // ignore taps while a withdrawal request is running
        if (this.submitting) {
            return
        }
        this.submitting = true

        // Every early return resets submitting; otherwise all later taps would be ignored.
        if (amount.isNullOrEmpty()) {
            this.submitting = false
            this.showShortToast("请输入金额！")
            return
        }
        // amount in cents
        var amountValue: Int = 0
        // Converts the typed value to cents, for example "12.3" gives 1230. Text that is not a
        // number throws, leaves amountValue at 0 and so fails the minimum check below.
        try {
            amountValue = Math.round(amount.toFloat() * 100)
        } catch (ignore: Exception) {
        }
        // The minimum is 100 cents, that is ¥1; "0.99" becomes 99 and is rejected.
        if (amountValue < 100) {
            this.submitting = false
            this.showShortToast("金额应该大于等于¥1！")
            return
        }
        // The maximum is 500000 cents, that is ¥5000; "5000.01" becomes 500001 and is rejected.
        if (amountValue > 500000) {
            this.submitting = false
            this.showShortToast("金额超出限额！")
            return
        }
        val request = WithdrawRequest().apply { this.amount = amountValue }

        // doOnUnsubscribe clears submitting when the subscription ends, whether it ends with a
        // result, with an error or through the lifecycle binding, so the next tap is accepted
        // again.
        this.bindSubscription(this.bindLifecycle(
                MentorBankv1NetManager
                        .getInstance()
                        .getService(BankService::class.java)
                        .withdraw(null, request)
                        .subscribeOn(Schedulers.io()))
                .doOnUnsubscribe { this.submitting = false }
                .subscribe(Action1<WithdrawResult> {
                    // Only an explicit success of true posts the balance-change event and leaves
                    // the screen. A false or null result just ends the request, and the user stays
                    // here.
                    if (it?.success == true) {
                        EventBus.post(BalanceChangedEvent2())
                        this.goBack()
                    }
                }, ErrorHandler2(this)))
    }

}
