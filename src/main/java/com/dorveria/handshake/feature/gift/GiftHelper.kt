/*
 * Holds the gift-sending flow shared by room screens. Subclasses supply the room, the receiver
 * check and the role, and store a GiveGiftParam. Dialog results arrive through handleDialogAction,
 * and a selected gift triggers giveGift, which validates the input, builds a GiftRequest and sends
 * it through GiftService while a submitting flag blocks overlapping sends. A balance shortfall
 * posts LaunchArgs tagged with this helper's hashCode. A RouteArgs carrying the same tag and a to
 * of 0 retries the stored send. The balance, gift list and greet threshold survive in a Bundle as
 * JSON, but the pending param does not.
 */
package com.dorveria.handshake.feature.gift

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.feature.gift.event.GiftSentEvent
import com.dorveria.handshake.module.coin.model.LaunchArgs
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.feature.blinddate.model.helper.FdFragmentObserver
import com.dorveria.handshake.feature.blinddate.model.helper.GiftTarget
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.gift.holder.IntegerHolder
import com.dorveria.handshake.feature.gift.view.dialog.CancelResult
import com.dorveria.handshake.feature.gift.view.dialog.CloseResult
import com.dorveria.handshake.feature.gift.view.dialog.GiftDialogResult
import com.dorveria.handshake.feature.gift.view.dialog.RechargeResult
import com.dorveria.handshake.feature.gift.view.dialog.SelectedGiftResult
import com.dorveria.handshake.feature.gift.GiftService.purchaseGift
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder
import com.dorveria.handshake.gift.model.Gift
import com.dorveria.handshake.gift.model.GiftRequest
import com.dorveria.handshake.billing.model.QuotaInfo
import okhttp3.Headers

/**
 * 礼物逻辑封装类
 */
abstract class GiftHelper : FdFragmentObserver() {

    /**
     * This is the default handler for giveGift. On "trade_balance_not_enough" it shows a prompt
     * and calls postGiftEvent. giveGiftParam is cleared only on success, so the retry can reuse
     * it.
     */
    private val balanceErrorHandler: GiftErrorHandler by lazy {
        object : GiftErrorHandler(fragment) {
            override fun onHttpError(code: Int, error: ApiError?) {
                if (error?.code == "trade_balance_not_enough") {
                    showError("余额不足请先充值")
                    postGiftEvent()
                } else {
                    super.onHttpError(code, error)
                }
            }
        }
    }

    /**
     * Used only for the retry after RouteArgs. A second shortfall shows a message and does not
     * post LaunchArgs again.
     */
    private val purchaseErrorHandler: GiftPurchaseErrorHandler by lazy {
        GiftPurchaseErrorHandler(fragment)
    }

    /**
     * 账户余额
     */
    private var accountBalance: QuotaInfo? = null

    /**
     * 礼物列表
     */
    private var giftList: List<Gift>? = null

    /**
     * 打招呼阈值, 通过返回头获得
     */
    protected var greetThreshold: Int? = null
        /**
         * Only updateGreetThreshold and restoreState write this value.
         */
        private set

    /**
     * 表示是否正在提交
     */
    private var submitting: Boolean = false

    /**
     * 赠送礼物参数
     */
    private var giveGiftParam: GiveGiftParam? = null

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        fragment?.let {
            // The filter matches the requestCode that postGiftEvent sets to hashCode(), so each
            // helper reacts only to its own launches. bindLifecycle ties the subscription to the
            // fragment.
            it.addSubscription(it.bindLifecycle(RxBus.observe(RouteArgs::class.java)
                .filter { args ->
                    hashCode() == args.from
                })
                .subscribe({ args ->
                    if (args.to == 0) {
                        giveGiftDefault()
                    }
                }, IgnoreThrowableAction()))
        }
    }

    protected val balanceAmount: Int? get() = accountBalance?.balance

    protected val isSubmitting: Boolean get() = submitting

    protected fun getGifts(): List<Gift>? = giftList

    protected fun getReceiverUserId(): String? = giveGiftParam?.receiverUserId

    protected fun setGiveGiftParam(giveGiftParam: GiveGiftParam) {
        this.giveGiftParam = giveGiftParam
    }

    /**
     * Keys are written only for non-null values. submitting and giveGiftParam are not saved.
     */
    fun saveState(bundle: Bundle?) {
        bundle?.let {
            accountBalance?.let {
                bundle.putString("account_balance_key", Gson().toJson(it))
            }
            giftList?.let {
                bundle.putString("gifts_key", Gson().toJson(it))
            }
            greetThreshold?.let {
                bundle.putInt("greet_threshold_key", it)
            }
        }
    }

    fun restoreState(bundle: Bundle?) {
        bundle?.let {
            // A missing balance or gift key leaves the current value untouched, unlike the
            // threshold.
            it.getString("account_balance_key")?.let {
                accountBalance = Gson().fromJson(it, QuotaInfo::class.java)
            }
            // An absent key means the threshold was unknown when saved, so it is restored as null.
            greetThreshold = if (it.containsKey("greet_threshold_key")) it.getInt("greet_threshold_key") else null
            it.getString("gifts_key")?.let {
                // The TypeToken keeps the List element type, which a plain class literal would
                // lose to erasure. Without it, the elements would not be read back as Gift.
                val token = object : TypeToken<List<Gift>>() {}
                giftList = Gson().fromJson(it, token.type)
            }
        }
    }

    /**
     * 监听礼物操作
     */
    protected fun handleDialogAction(giftDialogAction: GiftDialogResult) {
        // A cancel posts the same launch event as a balance shortfall. A close drops the pending
        // param and announces the receiver only if one was set.
        if (giftDialogAction is CancelResult) {
            postGiftEvent()
        } else if (giftDialogAction is CloseResult) {
            // The receiver is read before the param is cleared on the next line.
            val receiverUserId = getReceiverUserId()
            giveGiftParam = null
            if (!receiverUserId.isNullOrEmpty()) {
                RxBus.post(GiftTarget(safeId, receiverUserId))
            }
        } else if (giftDialogAction is RechargeResult) {
            openReportPage()
        } else if (giftDialogAction is SelectedGiftResult) {
            applyDialogInput(giftDialogAction)
        }
    }

    private fun applyDialogInput(result: SelectedGiftResult) {
        // The selected gift ID is stored in the param's message field. If no param is set,
        // giveGift finds no message and shows a parameter error.
        val message = result.giftId
        giveGiftParam?.message = message
        giveGift()
    }

    /**
     * 更新并比较新旧账户余额，是否变化
     */
    protected fun updateAccountBalance(quotaInfo: QuotaInfo?): Boolean {
        val oldBalance = accountBalance
        accountBalance = quotaInfo
        // Only the balance numbers are compared. Replacing 100 with another object holding 100
        // returns false, and null to null also returns false.
        return oldBalance?.balance != accountBalance?.balance
    }

    /**
     * 更新打招呼阈值，并返回是否有修改
     */
    protected fun updateGreetThreshold(headers: Headers): Boolean {
        var flag = true
        val greetThresholdBanner = headers["Greeting-Threshold"]
        // A missing or non-numeric header gives null. Stored 5 with header "5" returns false,
        // while stored 5 with header "abc" sets null and returns true.
        val value = greetThresholdBanner?.toIntOrNull()
        if (greetThreshold == value) {
            flag = false
        } else {
            greetThreshold = value
        }
        return flag
    }

    /**
     * 更新礼物列表
     */
    protected fun setGifts(gifts: List<Gift>?) {
        giftList = gifts
    }

    /**
     * 请求赠送礼物
     *
     * @param errorHandler 礼物赠送错误处理
     */
    protected fun giveGift(errorHandler: GiftErrorHandler = this.balanceErrorHandler) {
        // A send already in flight makes this call a silent no-op. The flag is set just before
        // subscribing and cleared when the request terminates.
        if (submitting) {
            return
        }
        val roomId = getRoomId() ?: ""
        val giveGiftParam = giveGiftParam
        val message = giveGiftParam?.message
        if (roomId.isEmpty() || message.isNullOrEmpty()) {
            showToast("参数错误")
            return
        }
        val receiverUserId = giveGiftParam?.receiverUserId ?: ""
        // The receiver is checked after the room and the message, so a missing message reports a
        // parameter error first.
        if (receiverUserId.isEmpty() || !isReceiverValid(receiverUserId)) {
            showToast("对方已退出房间，投喂失败，未扣递爪币")
            return
        }
        // 赠送礼物
        val giftRequest = GiftRequest()
        giftRequest.setToUserId(receiverUserId)
        giftRequest.setRoomType(getRoomTopic())
        giftRequest.setRoomId(roomId)
        giftRequest.setTopicId(getSourceTag())
        val isListening = this.getIsListening()
        // Only an explicit true gives "listening". Both null and false give "room_member".
        giftRequest.setRole(if (isListening == true) "listening" else "room_member")
        giftRequest.setPurpose(giveGiftParam?.topicId)
        giftRequest.setCount(giveGiftParam?.amount)
        // With no fragment nothing is sent and submitting stays false.
        fragment?.let {
            markSubmitting()
            it.addSubscription(it.bindLifecycle(purchaseGift(message, giftRequest))
                .doOnTerminate {
                    // doOnTerminate runs after both success and error, so either outcome unblocks
                    // later sends.
                    clearSubmitting()
                }
                .subscribe({ response ->
                    onGiftSuccess()
                    if (response?.ok == true) {
                        RxBus.post(IntegerHolder(fragment?.hashId))
                    }
                }, errorHandler))
        }
    }

    /**
     * This hook does nothing by default. onGiftSuccess calls it with the receiver and gift ID when
     * both are non-empty.
     */
    open fun onGiftSelected(receiverUserId: String, giftId: String) {

    }

    /**
     * 礼物接收方是否有效
     *
     * @param receiverUserId 礼物接收方
     * @return true 有效
     */
    protected abstract fun isReceiverValid(receiverUserId: String): Boolean

    /**
     * 房间ID
     */
    protected abstract fun getRoomId(): String?

    protected open fun getRoomTopic(): String? = null

    protected open fun getSourceTag(): String? = null

    /**
     * 送礼者是否是旁听连麦者
     */
    protected abstract fun getIsListening(): Boolean?

    /**
     * 发起充值前回调
     */
    abstract fun onGiftSubmitted()

    private fun onGiftSuccess() {
        // The IDs are captured before the param is cleared, so the hook still receives them.
        val receiverUserId = giveGiftParam?.receiverUserId
        val giftId = giveGiftParam?.message
        giveGiftParam = null
        showToast("投喂成功")
        RxBus.post(GiftSentEvent(fragment?.hashId))
        if (!receiverUserId.isNullOrEmpty() && !giftId.isNullOrEmpty()) {
            onGiftSelected(receiverUserId, giftId)
        }
    }

    /**
     * The retry runs only if the param still holds both a gift and a receiver.
     */
    private fun giveGiftDefault() {
        val message = giveGiftParam?.message
        val receiverUserId = giveGiftParam?.receiverUserId
        if (!message.isNullOrEmpty() && !receiverUserId.isNullOrEmpty()) {
            giveGift(purchaseErrorHandler)
        }
    }

    /**
     * onGiftSubmitted runs before the event is posted. The bundle carries the hint only when one
     * is set and is null otherwise.
     */
    private fun postGiftEvent() {
        onGiftSubmitted()
        val requestCode = hashCode()
        val hint = giveGiftParam?.hint
        val bundle = hint?.let {
            Bundle().apply { putString("create-wx-order-hint", hint) }
        }
        val launchArgs = LaunchArgs(requestCode, "投喂", bundle)
        RxBus.post(launchArgs)
    }

    private fun markSubmitting() {
        submitting = true
    }

    private fun clearSubmitting() {
        submitting = false
    }

    /**
     * Clears the pending param first. It shows the "举报" browser page only when both the receiver
     * and the room ID are non-empty.
     */
    private fun openReportPage() {
        val receiverUserId = getReceiverUserId()
        giveGiftParam = null
        if (receiverUserId.isNullOrEmpty()) {
            return
        }
        val roomId = getRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }
        BrowserFragment.newInstance(
            WebUrlBuilder.buildDateUrl(receiverUserId, roomId), "举报"
        ).postShowEvent()
    }

}
