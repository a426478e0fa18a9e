/*
 * Lets the user pick how many time cards to buy, from 1 to 1000, and shows the total, plus the
 * original price when it is higher. The chosen count goes to the caller through a Flowable. The
 * caller subscribes with observeCount, supplies the item, balance and unit price through bindData,
 * and uses markPurchasing and unmarkPurchasing to block repeat taps while a purchase runs. Every
 * change to the count field, whether typed or from the minus and plus buttons, passes through
 * afterTextChanged, which clamps the value and recomputes prices. Dismissal sends -1 and completes
 * the stream.
 */
package com.dorveria.handshake.feature.me.view.dialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ShopItem
import com.dorveria.handshake.billing.model.QuotaInfo
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.me.view.helper.BuyCardsHelper
import com.dorveria.handshake.feature.me.view.helper.calculateOffer
import com.dorveria.handshake.feature.me.view.helper.calculatePrice
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

class BuyTimeCardDialog : StyledDialogFragment(), TextWatcher {
    private var userProfile: ShopItem? = null
    private var balance: QuotaInfo? = null
    private var purchasing = false

    /**
     * A BehaviorProcessor keeps the last count, so a subscriber that arrives after a tap still
     * receives it.
     */
    private val countProcessor = BehaviorProcessor.create<Int>()
    /**
     * Stays 100 until bindData supplies the real unit price.
     */
    private var unitPrice = 100

    private var purchaseButton: TextView? = null
    private var countInput: EditText? = null

    /**
     * 支出数额
     */
    private var priceText: TextView? = null
    private var originalPriceText: TextView? = null
    private var originalPriceLine: View? = null
    private var balanceText: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_buy_time_cards
    }

    companion object {
        fun newInstance(from: String?): BuyTimeCardDialog {
            return BuyTimeCardDialog().apply {
                val args = SensorsBundles.buildFrom(from, null, null, null, null, null)
                putStyle(args, 0)
                arguments = args
            }
        }
    }

    /**
     * Returns null for empty, non-numeric or out-of-Int-range text, e.g. "", "1.5" or
     * "9999999999".
     */
    private fun parseText(text: EditText): Int? =
        try { text.text?.toString()?.toInt() } catch (_: NumberFormatException) { null }

    /**
     * 输入的数量，无法解析时为 null
     */
    private val inputCount: Int? get() = countInput?.let { parseText(it) }

    /**
     * 支出数量
     */
    private val count: Int get() {
        // Unparseable input becomes 0 here, which the buy and minus handlers treat as below the
        // minimum. inputCount keeps the null, and that null is what the balance check and tracking
        // receive.
        var c: Int = 0
        countInput?.let {
            parseText(it)?.let { c = it }
        }
        return c
    }

    private fun resetCount() {
        // Setting "1" already fires afterTextChanged, which refreshes prices. The explicit calls
        // also redraw the balance line.
        countInput?.setText("${1}")
        refreshPrices()
        refreshBalanceText()
    }

    /**
     * b_amount is the offer price for the typed count. It is null when the field doesn't parse or
     * no item is bound.
     */
    private fun trackPurchaseClick() {
        SensorsAnalytics.getInstance().track("PopupClick", hashMapOf<String, Any?>(
            "page_name" to "购买加时卡",
            "page_from" to trackParams.from,
            "element_content" to if (BuyCardsHelper.hasEnoughBalance(
                    userProfile, balance, inputCount, unitPrice) == true) "确认购买" else "充值购买",
            "b_amount" to inputCount?.let { value ->
                userProfile?.let {
                    it.calculateOffer(value, unitPrice)
                }
            }
        ))
    }

    private fun trackPopupView() {
        SensorsAnalytics.getInstance().track("PopupView", hashMapOf<String, Any?>(
            "page_name" to "购买加时卡",
            "popup_from" to trackParams.from
        ))
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)

        trackPopupView()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        purchaseButton = findView(R.id.submit_button) as TextView?
        priceText = findView(R.id.price_text) as TextView?
        originalPriceText = findView(R.id.original_price_text) as TextView?
        originalPriceLine = findView(R.id.original_price_line)

        // 购买按钮，数量
        findView<View>(R.id.submit_layout)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                // count is read from the field at tap time, so 0 here also covers empty or garbled
                // input.
                if (count < 1) {
                    showToast("每次最少买1张卡")
                } else {
                    // While markPurchasing is in force, taps emit nothing and are not tracked.
                    // Only unmarkPurchasing clears the flag; the dialog never sets it itself.
                    if (!purchasing) {
                        countProcessor.onNext(count)

                        trackPurchaseClick()
                    }
                }
            }
        })

        // 加时卡，数量
        countInput = findView(R.id.count_input) as EditText?
        countInput?.addTextChangedListener(this)

        // 加时卡，余额
        balanceText = findView(R.id.balance_text) as TextView?


        // 加时卡，数量，减少
        (findView(R.id.minus_image_view) as ImageView?)?.setOnClickListener {
            // An empty field counts as 0, so the minus button only shows the toast.
            if ((count) > 1) {
                // setText also runs afterTextChanged, which clamps the value and refreshes prices
                // before the next line runs.
                countInput?.setText("${count - 1}")
                refreshPrices()
            } else {
                showToast("每次最少买1张卡")
            }
        }

        // 加时卡，数量，增加
        (findView(R.id.plus_image_view) as ImageView?)?.setOnClickListener {
            // With an empty field, count is 0 and plus sets it to "1".
            if ((count) < 1000) {
                countInput?.setText("${count + 1}")
                refreshPrices()
            } else {
                showToast("每次最多买1000张卡")
            }
        }

        // Runs after the watcher is attached, so the initial "1" also passes through
        // afterTextChanged.
        resetCount()
    }

    /**
     * Until this is called, userProfile is null, so both price and offer are null and the total
     * shows "-".
     */
    fun bindData(userProfile: ShopItem?, balance: QuotaInfo?, unitPrice: Int) {
        // 商品
        this.userProfile = userProfile
        // 单价
        this.unitPrice = unitPrice
        // 余额
        this.balance = balance

        // 更新UI
        refreshPrices()
        refreshBalanceText()
    }

    /**
     * 支出
     */
    private fun refreshPrices() {
        // Worked case: with value 3 and a bound item, price = calculatePrice(3) and offer =
        // calculateOffer(3, unitPrice). The offer is the displayed total, and price appears only
        // when it is higher.
        val value: Int? = countInput?.let { parseText(it) }
        val price = if (value != null) {
            userProfile?.let {
                it.calculatePrice(value)
            }
        } else {
            null
        }
        val offer = if (value != null) {
            userProfile?.let {
                it.calculateOffer(value, unitPrice)
            }
        } else {
            null
        }
        priceText?.text = offer?.toString() ?: "-"
        // With offer null, price is compared against 0, so a positive price alone still shows the
        // original-price line.
        if (price != null && price > (offer ?: 0)) {
            originalPriceText?.visibility = View.VISIBLE
            originalPriceText?.text = price.toString()
            originalPriceLine?.visibility = View.VISIBLE
        } else {
            originalPriceText?.visibility = View.GONE
            originalPriceLine?.visibility = View.GONE
        }
        // Only a definite true shows the buy label. False or null, e.g. nothing bound or
        // unparseable input, shows the top-up label.
        purchaseButton?.setText(when (BuyCardsHelper.hasEnoughBalance(
            userProfile, balance, inputCount, unitPrice)) {
            true -> R.string.buy
            else -> R.string.pay_to_card
        })
    }

    /**
     * 余额
     */
    private fun refreshBalanceText() {
        // Falls back to "-" when no QuotaInfo, or no balance inside it, is bound.
        balanceText?.text = String.format(
            getString(R.string.my_balance),
            balance?.balance?.toString() ?: "-"
        )
    }

    fun observeCount(): Flowable<Int> {
        // Each call returns the same processor. Once the dialog is dismissed the processor has
        // completed, and a later subscriber receives only the completion.
        postEmptyEvent()
        return countProcessor
    }

    fun markPurchasing() {
        purchasing = true
    }

    fun unmarkPurchasing() {
        purchasing = false
    }

    /**
     * TextWatcher
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Clamps the value: "0" becomes "1" and "2000" becomes "1000". The watcher is removed around
     * setText so the rewrite does not re-enter this method, and the cursor is moved to the end.
     * Unparseable text is left as typed.
     */
    override fun afterTextChanged(s: Editable?) {
        countInput?.apply {
            parseText(this)?.let {
                when (it) {
                    in Int.MIN_VALUE .. 0 -> {
                        removeTextChangedListener(this@BuyTimeCardDialog)

                        setText("1")
                        text?.let {
                            setSelection(it.length)
                        }
                        addTextChangedListener(this@BuyTimeCardDialog)
                    }
                    in 1001 .. Int.MAX_VALUE -> {
                        removeTextChangedListener(this@BuyTimeCardDialog)

                        setText("1000")
                        text?.let {
                            setSelection(it.length)
                        }
                        addTextChangedListener(this@BuyTimeCardDialog)
                    }
                    else -> null
                }
            }
        }

        // Runs for every change, including unparseable text, which shows "-" as the total.
        refreshPrices()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // -1 tells subscribers the dialog closed. onComplete then ends the stream, so any later
        // onNext is ignored.
        countProcessor.onNext(-1)
        countProcessor.onComplete()
    }
}
