/*
 * Runs coin top-ups through WeChat Pay for a GKActivity whose lifecycle it observes. On create it
 * subscribes to three RxBus event types: one opens a product picker dialog, one asks the wallet
 * service for a recharge order and passes the returned prepay data to WeixinHelper, and one
 * matches pay callbacks to pending orders. Two maps keyed by prepay id carry each caller's pay id
 * and extras from order creation to that callback, where a RouteArgs result is posted and the
 * entries are dropped. The paying flag allows only one order request in flight at a time.
 */
package com.dorveria.handshake.feature.coin.controller

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.AppUtils
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.navigation.args.TextEvent
import com.dorveria.handshake.module.coin.model.LaunchArgs
import com.dorveria.handshake.module.coin.model.ProductPayload
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.feature.coin.view.dialogfragment.SelectProductDialogFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.wallet.WalletClient
import com.dorveria.handshake.wallet.api.WalletApi
import com.dorveria.handshake.billing.model.PurchaseRequest
import com.dorveria.handshake.billing.model.WechatPayOrder
import java.lang.ref.WeakReference
import rx.Observable

/**
 * 金币充值支付工具类
 */
class CoinPayHelper : LifecycleObserver {

    /**
     * Held weakly and cleared on destroy. Every later use goes through getActivity, so callbacks
     * that arrive after destroy get null and do nothing.
     */
    private var activityRef: WeakReference<GKActivity>? = null

    //预支付订单id -> 支付id / 支付参数
    private val pendingPayIds = HashMap<String, Int>()
    /**
     * Both maps are filled together in handleRechargeResult and emptied together when a callback
     * for that prepay id arrives.
     */
    private val pendingBundles = HashMap<String, Bundle?>()
    /**
     * Set when an order request starts and reset when it ends. While it is true, new
     * ProductPayload events are dropped.
     */
    private var paying = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(host: LifecycleOwner?) {
        // If the owner is not a GKActivity, the reference holds null and no subscriptions are
        // made.
        this.activityRef = WeakReference(host as? GKActivity)
        getActivity()?.let { subscribeToEvents(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activityRef?.clear()
        activityRef = null
    }

    private fun getActivity(): GKActivity? {
        return activityRef?.get()
    }

    private fun subscribeToEvents(activity: GKActivity) {
        activity.run {
            //展示商品弹窗
            addSubscription(
                    bindLifecycle(RxBus.observe(LaunchArgs::class.java))
                            .subscribe(ProductDialogShower, IgnoreThrowableAction())
            )

            //微信充值
            addSubscription(
                    bindLifecycle(RxBus.observe(ProductPayload::class.java))
                            .subscribe({ event ->
                                if (UserSession.isLoggedIn()) {
                                    getActivity()?.let { startWeixinPay(it, event) }
                                }
                            }, IgnoreThrowableAction())

            )

            //响应微信支付回调结果，弹出toast并发送支付结果
            addSubscription(bindLifecycle(RxBus
                    .observe(TextEvent::class.java))
                    .filter { orderId ->
                        !orderId.value2.isNullOrEmpty()
                                && pendingPayIds[orderId.value2] != null
                    }
                    .subscribe({ weixinPayBackEvent ->

                        val orderId = weixinPayBackEvent.value2
                        // Only callbacks whose value2 is a pending prepay id get past the filter,
                        // so payId is normally present. postPayResult still skips a null one.
                        val payId = pendingPayIds[orderId]
                        val bundle = pendingBundles[orderId]

                        // 根据支付结果提示并发送结果
                        when (weixinPayBackEvent.value) {
                            // The three known callback values map to result codes 0, 2 and 1. Any
                            // other value posts nothing, but the pending entries below are still
                            // cleared.
                            24928 -> {
                                showShortToast("充值成功！")
                                postPayResult(payId, bundle = bundle)
                            }
                            24929 -> {
                                showShortToast(weixinPayBackEvent.text)
                                postPayResult(payId, 2, bundle)
                            }
                            24930 -> {
                                showShortToast(weixinPayBackEvent.text)
                                postPayResult(payId, 1, bundle)
                            }
                        }

                        pendingPayIds.remove(orderId)
                        pendingBundles.remove(orderId)
                    }, IgnoreThrowableAction()))
        }
    }

    private fun startWeixinPay(activity: GKActivity, event: ProductPayload) {
        val payId = event.orderId
        val product = event.product
        val productId = product.id
        val bundle = event.extras
        if (productId.isNullOrEmpty()) {
            return
        }

        // A second payment event while an order request is in flight returns silently.
        // doAfterTerminate below clears the flag on completion or error.
        if (paying) {
            return
        }
        paying = true
        activity.showShortToast("去微信支付付款")

        activity.addSubscription(
                activity.bindLifecycle(createRechargeOrder(productId, event.note))
                        .doAfterTerminate(rx.functions.Action0 { paying = false })
                        .subscribe({ t -> getActivity()?.let { handleRechargeResult(it, t, payId, bundle) }
                        },
                                object : HttpErrorToastHandler(activity) {
                                    // Keeps the base handler's behaviour, then posts result code 2
                                    // so the caller learns of the failure.
                                    override fun onHttpError(statusCode: Int, error: ApiError?) {
                                        super.onHttpError(statusCode, error)
                                        postPayResult(payId, 2, bundle)
                                    }
                                })
        )
    }

    /**
     * 创建充值订单
     */
    private fun createRechargeOrder(tradeType: String, note: String?): Observable<WechatPayOrder> {
        val request = PurchaseRequest()
        request.setProductId(tradeType)
        // The trade type is APP_GP when AppUtils.isGpVersion() is true, otherwise APP.
        request.setTradeType(if (AppUtils.isGpVersion()) "APP_GP" else "APP")
        request.setOrderType("recharge")
        request.setPageName(note)
        // Runs the request on the io scheduler. The caller binds it to the activity lifecycle.
        return WalletClient.getInstance().createService(WalletApi::class.java).createWxOrder(null, request)
                .subscribeOn(rx.schedulers.Schedulers.io())
    }

    /**
     * 根据充值结果判断下一步逻辑
     */
    private fun handleRechargeResult(
            activity: GKActivity,
            r: WechatPayOrder?,
            payId: Int,
            bundle: Bundle?
    ) {
        when {
            // A null body, or any resultCode other than SUCCESS, shows returnMsg and posts result
            // code 2.
            r == null || r.resultCode != "SUCCESS" -> {
                activity.showShortToast(r?.returnMsg)
                postPayResult(payId, 2, bundle)
            }
            // When the result succeeds but prepayId is empty, nothing is stored, sent or posted.
            r.prepayId.isNullOrEmpty() -> {
            }
            else -> {
                // Stored before the pay request is sent, so the callback keyed by this prepay id
                // can find the caller's pay id and extras.
                pendingPayIds[r.prepayId] = payId
                pendingBundles[r.prepayId] = bundle

                val weixinHelper = WeixinHelper.getInstance()

                weixinHelper.sendPayRequest(
                        r.prepayId,
                        r.sign,
                        r.nonceStr,
                        r.timeStamp,
                        r.mchType
                )
            }
        }
    }


    /**
     * 发送支付结果事件
     */
    private fun postPayResult(payId: Int?, resultCode: Int = 0, bundle: Bundle?) {
        // A null pay id posts nothing. resultCode defaults to 0 when omitted, as in the success
        // branch of the callback.
        if (payId != null) {
            RxBus.post(RouteArgs(payId, resultCode, bundle))
        }
    }

    /**
     * 展示商品弹窗
     */
    private object ProductDialogShower : rx.functions.Action1<LaunchArgs> {
        override fun call(args: LaunchArgs) {
            // The dialog is shown only for a logged-in user. Otherwise the event is ignored.
            if (UserSession.isLoggedIn()) {
                SelectProductDialogFragment.newInstance(
                        args.type,
                        args.name,
                        args.extras
                ).postEmptyEvent()
            }
        }
    }
}
