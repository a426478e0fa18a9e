/*
 * Shows a bottom dialog where the user picks a coin product and sees their account balance.
 * Arguments are read into fields, and the views and a ProductAdapter are built around one shared
 * ProductSelection. onResume loads the balance and the product list in parallel, and keeps
 * retrying until both succeed. Selection changes arrive over RxBus as PageProductEvent, confirming
 * posts a ProductPayload for the source page, and a matching RouteArgs closes the dialog.
 */
package com.dorveria.handshake.feature.coin.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.module.coin.model.ProductPayload
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.module.coin.model.data.ProductSelection
import com.dorveria.handshake.module.coin.view.adapter.ProductAdapter
import com.dorveria.handshake.net.model.ErrorHandler
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.wallet.WalletClient
import com.dorveria.handshake.wallet.api.ProductApi
import com.dorveria.handshake.wallet.api.WalletApi
import com.dorveria.handshake.billing.model.CoinProduct
import com.dorveria.handshake.billing.model.QuotaInfo
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class SelectProductDialogFragment : RxDialogFragment() {

    /**
     * Id of the page that opened the dialog; it tags the ProductPayload sent on confirm and
     * decides which RouteArgs close the dialog.
     */
    private var sourcePageId: Int = 0
    private var saFrom: String? = null
    private var extra: Bundle? = null

    /**
     * True only after a load in which both balance and products succeeded; until then each
     * onResume calls loadData again.
     */
    private var initialized: Boolean = false

    /**
     * Stops loadData from starting overlapping runs; it is cleared in doAfterTerminate when the
     * zipped stream ends.
     */
    private var loading: Boolean = false
    /**
     * Success flags for each source, set on the main thread before the pair is delivered, so the
     * subscriber can tell a logged-out null from a failed request.
     */
    private var balanceLoaded: Boolean = false
    private var productsLoaded: Boolean = false
    /**
     * Failures collected from both requests during one load, shown by flushErrors after the
     * results are applied.
     */
    private val errors: MutableList<Throwable> = mutableListOf()

    /**
     * Shared with ProductAdapter; it holds the product list, the chosen product and the account
     * balance.
     */
    private var productSelector: ProductSelection? = null

    private var hintView: TextView? = null
    private var adapter: ProductAdapter? = null

    /**
     * Shows each collected error through one HttpErrorToastHandler in arrival order, removing each
     * one so none is shown twice.
     */
    private fun flushErrors() {
        if (errors.isNotEmpty()) {
            val handler: ErrorHandler = HttpErrorToastHandler(this, true)
            do {
                handler.call(errors.removeAt(0))
            } while (errors.isNotEmpty())
        }
    }

    private fun loadData() {
        // A call made while a load is running is dropped, not queued.
        if (loading) {
            return
        }
        loading = true
        // Errors left from an earlier run are discarded so only this run's failures are shown.
        errors.clear()

        // Each request swallows its own error into a null value, so zip still emits exactly one
        // pair when one or both requests fail; the flags and the errors list record what really
        // happened.
        val action = bindUntilDestroy(
            Observable.zip(
                loadCoinBalance()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Action1 { balanceLoaded = true })
                    .doOnError(Action1<Throwable> {
                        // Reset here because an earlier run where only the other request failed
                        // may have left it true.
                        balanceLoaded = false
                        errors.add(it)
                    })
                    .onErrorReturn(NullOnErrorFunc),
                loadProducts()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(Action1 { productsLoaded = true })
                    .doOnError(Action1<Throwable> {
                        productsLoaded = false
                        errors.add(it)
                    })
                    .onErrorReturn(NullOnErrorFunc2),
                PairZipFunc
            )
        )
            .doAfterTerminate(Action0 { loading = false })
            .subscribe(Action1 {
                // Example: balance succeeds and products fail, which gives false, so the next
                // onResume reloads both.
                initialized = balanceLoaded && productsLoaded
                if (balanceLoaded) {
                    // The value is null when logged out, and the hint then shows "--".
                    productSelector?.accountBalance = it?.first
                    hintView?.also { hintView ->
                        hintView.text = it?.first?.balance?.toString() ?: "--"
                    }
                }
                if (productsLoaded) {
                    productSelector?.also { productSelector ->
                        productSelector.dataList = it?.second?.toMutableList()
                    }
                    // A default is applied only when nothing is chosen yet, so a choice made
                    // before a reload is kept.
                    if (productSelector?.selectedProduct == null) {
                        // Defaults to the second product: with three products index 1 is chosen,
                        // and with one product or none the selection stays null.
                        productSelector?.selectedProduct = it?.second?.getOrNull(1)
                    }
                    adapter?.refresh()
                }
                // Errors are shown only after the views have been updated with whatever did load.
                flushErrors()
            }, IgnoreThrowableAction())

        addSubscription(action)
    }

    /**
     * Fetched on the io scheduler when logged in; otherwise emits a single null, which counts as
     * loaded.
     */
    private fun loadCoinBalance(): Observable<QuotaInfo?> =
        if (UserSession.isLoggedIn()) {
            WalletClient.getInstance()
                .createService(WalletApi::class.java)
                .getBalance(null)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.just(null)
        }

    /**
     * Follows the same pattern as loadCoinBalance, for the product list.
     */
    private fun loadProducts(): Observable<List<CoinProduct>?> =
        if (UserSession.isLoggedIn()) {
            WalletClient.getInstance()
                .createService(ProductApi::class.java)
                .getProducts(null)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.just(null)
        }

    /**
     * With the view references dropped, a load that finishes after the views are gone only reaches
     * null safe calls.
     */
    override fun clearViews() {
        super.clearViews()

        adapter = null
        hintView = null
    }

    override fun onContentReady() {
        super.onContentReady()

        // Only events whose pageId equals this fragment's hashKey, the key given to
        // ProductAdapter, change the selection.
        bindUntilDestroy(RxBus.observe(PageProductEvent::class.java))
            .filter(Func1 { it.pageId == hashKey })
            .subscribe(Action1 {
                productSelector?.selectedProduct = it.product

                adapter?.refresh()
            }, IgnoreThrowableAction())
            .run(this::addSubscription)

        // Closes the dialog when a route event comes from the source page and its target is 0.
        bindUntilDestroy(RxBus.observe(RouteArgs::class.java))
            .filter(Func1 { it.from == sourcePageId && it.to == 0 })
            .subscribe(Action1 {
                dismissAllowingStateLoss()
            }, IgnoreThrowableAction())
            .run(this::addSubscription)
    }

    override fun onResume() {
        super.onResume()

        // Retries on every resume until both requests have succeeded once.
        if (!initialized) {
            loadData()
        }
    }

    override fun onStart() {
        super.onStart()

        // Stretches the dialog window to full width, lets its height follow the content, and pins
        // it to the bottom.
        dialog?.also {
            it.window?.also { window ->
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)

        // The keys must match those written in newInstance; a missing source id falls back to 0.
        sourcePageId = arguments?.getInt("source-page-id", 0) ?: 0
        saFrom = arguments?.getString("sa-from")
        extra = arguments?.getBundle("extra")
        // Created here because onCreateContent passes it to ProductAdapter and the click handlers
        // read it.
        productSelector = ProductSelection()

        // Records a popup view event that carries the source passed as sa-from.
        SensorsAnalytics.getInstance()
            .track2(
                "PopupView",
                hashMapOf<String, Any?>().also {
                    it["page_name"] = "递爪币充值"
                    it["popup_from"] = saFrom
                }
            )
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        hintView = findView(R.id.text_view_hint)

        val billsView: TextView? = findView(R.id.text_view_bills)
        billsView?.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(position: Int, view: View?) {
                // The dialog closes before the bills page opens.
                dismissAllowingStateLoss()
                BrowserFragment.newInstance(buildBillsUrl()).go()

                SensorsAnalytics.getInstance()
                    .track2(
                        "PopupClick",
                        hashMapOf<String, Any?>().also {
                            it["page_name"] = "递爪币充值"
                            it["page_from"] = saFrom
                            it["element_content"] = "我的账单"
                        }
                    )
            }
        })

        // hashKey ties this adapter's events to the PageProductEvent filter in onContentReady.
        adapter = ProductAdapter(productSelector, hashKey, SensorsEventParams())
        findView<RecyclerView?>(R.id.recycler_view)?.also {
            it.adapter = adapter
        }

        findView<TextView?>(R.id.text_view_create_wx_order)?.also {
            // A non-empty hint in the extra bundle replaces the button's default text.
            var hint = extra?.getString("create-wx-order-hint")
            if (!hint.isNullOrEmpty()) {
                it.text = hint
            }
        }?.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(position: Int, view: View?) {
                // Nothing is posted when no product is selected, but the click is still tracked,
                // with a null amount.
                productSelector?.selectedProduct?.also {
                    RxBus.post(ProductPayload(sourcePageId, it, saFrom, extra))
                }

                SensorsAnalytics.getInstance()
                    .track2(
                        "PopupClick",
                        hashMapOf<String, Any?>().also {
                            it["page_name"] = "递爪币充值"
                            it["page_from"] = saFrom
                            it["b_amount"] = productSelector?.selectedProduct?.coin
                            it["element_content"] = "确认支付"
                        }
                    )
            }
        })

        findView<TextView>(R.id.text_view_create_wx_order_hint)?.also {
            // The agreement hint is filled from an HTML string resource with a black color
            // argument.
            HtmlFormat.setStringRes(it, R.string.text_create_wx_order_hint_html, HtmlFormat.toColorArg(R.color.common_black))
        }?.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(position: Int, view: View?) {
                dismissAllowingStateLoss()
                BrowserFragment.newInstance(buildAgreementUrl()).go()

                SensorsAnalytics.getInstance()
                    .track2(
                        "PopupClick",
                        hashMapOf<String, Any?>().also {
                            it["page_name"] = "递爪币充值"
                            it["page_from"] = saFrom
                            it["element_content"] = "用户充值协议"
                        }
                    )
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_product
    }

    companion object {

        /**
         * Packs the arguments that readArguments reads back; extra may be null and is forwarded
         * inside ProductPayload.
         */
        fun newInstance(sourcePageId: Int, saFrom: String?, extra: Bundle?): SelectProductDialogFragment {
            return SelectProductDialogFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putInt("source-page-id", sourcePageId)
                    bundle.putString("sa-from", saFrom)
                    bundle.putBundle("extra", extra)
                }
            }
        }

        private fun buildAgreementUrl(): String {
            return "https://${resolveHost()}/webview/agreement?board=recharge_agreement_markdown"
        }

        private fun buildBillsUrl(): String {
            return "https://${resolveHost()}/webview/bills"
        }

        private fun resolveHost(): String {
            // The auth value apis-fd selects one host, and any other value selects the other.
            return when (AuthConfig.authValue) {
                "apis-fd" -> "app.example/chat"
                else -> "app-test.example"
            }
        }
    }
}
