/*
 * Runs a time-card purchase for one fragment: a bus event for its page opens a BuyTimeCardDialog,
 * the shop card, coin balance and discount are loaded together and bound to it, and a count chosen
 * there becomes an order. If the discounted total exceeds the balance, the dialog is dismissed and
 * a LaunchArgs tagged with this helper's hashCode is posted. A matching RouteArgs reply with
 * result 0 re-reads the balance and orders the same count. isLoading is set in showLoading and
 * cleared after each request ends, so requests do not overlap.
 */
package com.dorveria.handshake.feature.me.view.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.me.view.dialogfragment.BuyTimeCardDialog
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as MentorNetManager
import com.dorveria.handshake.network.api2.PrivilegeApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.profile.event.BuyTimeCardEvent
import com.dorveria.handshake.profile.event.BuyTimeCardSuccessEvent
import com.dorveria.handshake.module.coin.model.LaunchArgs
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.OrderApi
import com.dorveria.handshake.api2.ShopApi
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.ShopItem
import com.dorveria.handshake.model4.TargetCount
import com.dorveria.handshake.wallet.WalletClient
import com.dorveria.handshake.wallet.api.WalletApi
import com.dorveria.handshake.billing.model.QuotaInfo
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Func1
import java.lang.ref.WeakReference

class BuyCardsHelper : LifecycleObserver {

    /**
     * Raised when the re-read balance still falls short; ChargeErrorHandler shows its message
     * instead of the generic network handling.
     */
    class PurchaseException(message: String) : Exception(message)

    /**
     * Held weakly so the fragment is not kept alive; every use goes through fragment and is
     * skipped once the reference is cleared.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    //是否在loading状态

    private var isLoading = false
    //用户选中要购买的卡
    private var selectedCard: ShopItem? = null
    //用户属性，充值数
    private var coinBalance: QuotaInfo? = null
    //用户购买卡的数量
    private var purchaseCount: Int? = null

    //dialog
    private var dialog: BuyTimeCardDialog? = null

    //折扣
    private var discountRate: Int = 100

    /**
     * Reduces the shop list to the card EmptyTypeCardFinder picks, or null.
     */
    private fun loadShopCards() = RetrofitClient.getInstance().create(ShopApi::class.java)
            .getShopCards(null, null, null)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .map(EmptyTypeCardFinder)

    private fun loadBalance() = WalletClient.getInstance().createService(WalletApi::class.java)
            .getBalance(null)
            .subscribeOn(rx.schedulers.Schedulers.io())

    /**
     * Gives the matching privilege's discount percent or null, which setDiscountRate turns into
     * 100.
     */
    private fun loadDiscountPercent() = MentorNetManager.getInstance().createService(PrivilegeApi::class.java)
            .getUserPrivileges(null)
            .map(DiscountCardFinder)
            .subscribeOn(rx.schedulers.Schedulers.io())

    /**
     * While isLoading is set, showCardDialog, loadDialogData, runPurchase and startPurchase all
     * return early.
     */
    private fun showLoading() {
        isLoading = true
        dialog?.markPurchasing()
    }

    /**
     * Called from doAfterTerminate, so it runs after success and after error alike.
     */
    private fun hideLoading() {
        isLoading = false
        dialog?.unmarkPurchasing()
    }

    /**
     * An owner that is not an FDFragment leaves fragmentRef null, so observeEvents subscribes to
     * nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        (owner as? FDFragment)?.let {
            fragmentRef = WeakReference(it)
        }
        observeEvents()
    }

    /**
     * Reads selectedCard and purchaseCount at the moment it is called, so both must already be
     * set.
     */
    private fun createPurchaseObservable() = RetrofitClient.getInstance().create(OrderApi::class.java)
            .createOrder(null, null, TargetCount().apply {
                setTargetId(selectedCard?.id?.toString())
                setTargetCount(purchaseCount)
            })
            .subscribeOn(rx.schedulers.Schedulers.io())

    /**
     * Clearing purchaseCount stops a later RouteArgs reply from ordering again; the success event
     * carries the hashId that FragmentMatchFilter compares pages by.
     */
    private fun resetPurchase() {
        purchaseCount = null
        dialog?.dismissAllowingStateLoss()
        fragment?.let {
            it.showShortToast("")
            RxBus.post(BuyTimeCardSuccessEvent(it.hashId))
        }
    }

    /**
     * Retry after the top-up route: it needs purchaseCount still set, refreshes coinBalance, and
     * orders only if the discounted total now fits, else fails with PurchaseException. Example:
     * price 30, count 3, discount 85 needs 76 coins, so a balance of 75 fails and 76 orders.
     */
    private fun startPurchase() {
        purchaseCount?.let {
            if (isLoading) {
                return
            }

            fragment?.run {
                showLoading()
                addSubscription(bindToLifecycle(
                        loadBalance()
                                .flatMap(Func1<QuotaInfo, Observable<OkFlag>> {
                                    coinBalance = it
                                    // Null, from a missing card, price, balance or count, is
                                    // treated as not affordable.
                                    if (selectedCard.canAffordOffer(coinBalance, purchaseCount, discountRate) == true) {
                                        createPurchaseObservable()
                                    } else {
                                        Observable.error(PurchaseException("充值成功，但余额仍不足以购买您想购买的道具"))
                                    }
                                })
                ).doAfterTerminate(rx.functions.Action0 { hideLoading() })
                        .subscribe(rx.functions.Action1<OkFlag> {
                            resetPurchase()
                        }, ChargeErrorHandler(this, context)))
            }
        }
    }

    /**
     * Orders straight away, relying on the balance cached when the dialog loaded.
     */
    private fun runPurchase() {
        if (isLoading) {
            return
        }

        fragment?.run {
            showLoading()
            addSubscription(bindToLifecycle(createPurchaseObservable())
                    .doAfterTerminate(rx.functions.Action0 { hideLoading() })
                    .subscribe(rx.functions.Action1<OkFlag> {
                        resetPurchase()
                    }, HttpErrorToastHandler(this)))
        }
    }

    /**
     * RouteArgs is matched by this helper's hashCode, the same tag postPurchaseFailure puts in
     * LaunchArgs.
     */
    private fun observeEvents() {
        fragment?.run {
            addSubscription(bindToLifecycle(RxBus.observe(BuyTimeCardEvent::class.java)
                    .filter(FragmentMatchFilter(this)))
                    .subscribe(rx.functions.Action1<BuyTimeCardEvent> {
                        showCardDialog(it?.saFrom)
                    }, IgnoreThrowableAction())
            )

            addSubscription(bindToLifecycle(RxBus.observe(RouteArgs::class.java)
                    .filter(Func1<RouteArgs, Boolean> { this@BuyCardsHelper.hashCode() == it.from }))
                    .subscribe(rx.functions.Action1<RouteArgs> {
                        // a result of 0 for this helper's request retries the purchase
                        if (it.to == 0) {
                            startPurchase()
                        }
                    }, IgnoreThrowableAction())
            )
        }
    }

    /**
     * Zip emits only when all three requests succeed; any error fails the whole load, goes to the
     * toast handler and leaves the dialog unbound.
     */
    private fun loadDialogData() {
        if (isLoading) {
            return
        }

        fragment?.run {
            showLoading()
            addSubscription(bindToLifecycle(
                    Observable.zip(loadShopCards(),
                            loadBalance(),
                            loadDiscountPercent(),
                            PurchaseContextZipper)
            ).doAfterTerminate(rx.functions.Action0 { hideLoading() })
                    .subscribe(rx.functions.Action1<Triple<ShopItem?, QuotaInfo?, Int?>> {
                        selectedCard = it.first
                        // Clamped before bindData so the dialog and later affordability checks use
                        // the same rate.
                        setDiscountRate(it.third)
                        coinBalance = it.second
                        dialog?.bindData(selectedCard, coinBalance, discountRate)
                    }, HttpErrorToastHandler(context)))
        }
    }

    /**
     * A second event is dropped while a dialog exists or a request runs; the new dialog starts in
     * its purchasing state and leaves it when loadDialogData's hideLoading runs.
     */
    private fun showCardDialog(pageName: String?) {
        if (dialog != null || isLoading) return

        dialog = BuyTimeCardDialog.newInstance(pageName).apply {
            markPurchasing()
            observeCount()
                    .subscribe(Consumer<Int> { count ->
                        if (count > 0) {
                            handlePurchase(count, pageName)
                        } else if (count == -1) {
                            this@BuyCardsHelper.dialog = null
                        }
                    }, IgnoreErrorConsumer, NoOpAction)
        }

        loadDialogData()
    }

    /**
     * purchaseCount stays set here so startPurchase can reuse it when the RouteArgs reply arrives.
     */
    private fun postPurchaseFailure(pageName: String?) {
        dialog?.dismissAllowingStateLoss()
        RxBus.post(LaunchArgs(hashCode(), pageName))
    }

    /**
     * Null becomes 100, meaning full price; other values are clamped to 0..100, so 120 gives 100
     * and -5 gives 0.
     */
    private fun setDiscountRate(v: Int?) {
        this.discountRate = (v ?: 100).coerceAtMost(100).coerceAtLeast(0)
    }

    private fun handlePurchase(count: Int, pageName: String?) {
        purchaseCount = count

        if (selectedCard.canAffordOffer(coinBalance, purchaseCount, discountRate) == true) {
            runPurchase()
        } else {
            postPurchaseFailure(pageName)
        }
    }

    companion object {
        fun hasEnoughBalance(item: ShopItem?, balance: QuotaInfo?, count: Int?, discount: Int) =
            item.canAffordOffer(balance, count, discount)

        /**
         * Null when count, item, price, balance or its value is missing; callers compare with
         * true.
         */
        fun ShopItem?.canAffordOffer(balance: QuotaInfo?,
                                     count: Int?, discount: Int): Boolean? {
            if (count == null)
                return null

            return this?.calculateOffer(count, discount)?.let {
                balance?.haveEnoughCoins(it)
            }
        }
    }
}
