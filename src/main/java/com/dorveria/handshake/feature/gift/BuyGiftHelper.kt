/*
 * Connects a group-chat fragment to the gift purchase dialog: on ON_CREATE it keeps a weak
 * reference to the fragment, subscribes to bus events and re-attaches itself as the callback of a
 * BuyGiftDialog on top of the fragment manager. A matching SelectedIndexEvent opens the dialog and
 * loads the gift list and wallet balance together, feeding gifts through an AsyncListDiffer so the
 * dialog gets per-item or whole-list refreshes. Picking a receiver and gift sends the purchase
 * when the balance covers the price; otherwise it posts LaunchArgs tagged with this helper's
 * hashCode and retries when a matching RouteArgs arrives. The loading flag allows one request at a
 * time, and giftId/receiverId hold the pending choice until success.
 */
package com.dorveria.handshake.feature.gift

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.gift.view.dialog.BuyGiftDialog
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.me.view.helper.haveEnoughCoins
import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.gift.api.GiftApi
import com.dorveria.handshake.gift.model.Gift
import com.dorveria.handshake.gift.model.GiftRequest
import com.dorveria.handshake.gift.model.OkResponse
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.profile.event.SelectedIndexEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.module.coin.model.LaunchArgs
import com.dorveria.handshake.module.coin.model.Placeholder
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.wallet.WalletClient
import com.dorveria.handshake.wallet.api.WalletApi
import com.dorveria.handshake.billing.model.QuotaInfo
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as EventTracker
import okhttp3.Headers
import retrofit2.Response
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet

class BuyGiftHelper : LifecycleObserver, BuyGiftDialog.BuyGiftCallback {


    /**
     * Held weakly so the helper does not keep the fragment alive; null until onCreate gets an
     * FDFragment owner, and every network path returns early once it is gone.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    /**
     * The only submission lock: isSubmitting reads it, it is set before each request and cleared
     * in doOnTerminate, so opening the dialog, loading and both send paths are refused while any
     * request runs.
     */
    private var loading: Boolean = false
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Last fetched balance; while null, canAfford returns null and onGiftSelected does nothing.
     */
    private var wallet: QuotaInfo? = null

    /**
     * Parsed from the gift response header and handed to the dialog through getPrice.
     */
    private var greetingThreshold: Int? = null

    private var dialog: BuyGiftDialog? = null
    /**
     * Set by listUpdateCallback during a diff: true after any insert, remove or move, which makes
     * the diff callback refresh the whole dialog list.
     */
    private var dialogClosed: Boolean = false
    /**
     * Ids of rows reported as changed by the last diff; only used when no structural change
     * happened.
     */
    private var dialogClosedPendingGifs = HashSet<String>()

    /**
     * Pending selection set in onGiftSelected; cleared on success and when a new dialog opens, and
     * sendGiftIfReady needs both non-empty.
     */
    private var giftId: String? = null
    private var receiverId: String? = null

    /**
     * Only a GroupChatDetailFragment supplies room state; for any other fragment this is null,
     * leaving members, room and topic ids null.
     */
    private val chatDetail: RoomState?
        get() {
            val f = fragment
            return if (f is GroupChatDetailFragment) {
                f.roomState
            } else {
                null
            }
        }

    /**
     * The fragment reference must be set before the other two calls, since both read it; with a
     * non-FDFragment owner they do nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        (owner as? FDFragment)?.let {
            fragmentRef = WeakReference(it)
        }
        subscribeEvents()
        attachDialogListener()
    }

    /**
     * Null when the gift is not in the current list or the wallet is not loaded yet; a gift with
     * no price is checked as costing 0 coins.
     */
    override fun canAfford(giftId: String?): Boolean? {
        return findGiftById(giftId)?.let { gift ->
            wallet?.let { quota ->
                quota.haveEnoughCoins(gift.price ?: 0)
            }
        }
    }

    /**
     * A null or empty id returns null without scanning the list.
     */
    private fun findGiftById(giftId: String?): Gift? =
        giftId?.takeIf { it.isNotEmpty() }?.let { id ->
            getGifts().firstOrNull { it.id == id }
        }

    /**
     * True only when the non-empty id matches a member's userId in the current room; false when
     * there is no room state or no match.
     */
    private fun containsGiftId(userId: String?): Boolean {
        return userId?.takeIf { it.isNotEmpty() }?.let { id ->
            chatDetail?.roomDetail?.members?.firstOrNull {
                it.userId == id
            }?.let {
                true
            }
        } ?: false
    }

    private fun subscribeEvents() {
        val f = fragment ?: return
        f.bindToLifecycle(
            RxBus.observe(SelectedIndexEvent::class.java).filter(FragmentEventFilter(f))
        ).subscribe(
            Action1<SelectedIndexEvent> { showGiftDialog() },
            IgnoreThrowableAction()
        ).also {
            f.addSubscription(it)
        }
        // Only RouteArgs whose from equals this helper's hashCode pass, matching the LaunchArgs
        // posted by cancelGift, so replies meant for other senders are ignored.
        f.bindToLifecycle(
            RxBus.observe(RouteArgs::class.java).filter {
                it.from == hashCode()
            }
        ).subscribe(
            Action1<RouteArgs> { routeArgs ->
                if (routeArgs.to == 0) {
                    // Any other target value is ignored and the pending selection is left
                    // untouched.
                    sendGiftIfReady()
                }
            },
            IgnoreThrowableAction()
        ).also {
            f.addSubscription(it)
        }
    }

    /**
     * No dialog opens while one is already shown, a request is running, room state is missing or
     * the member list is empty.
     */
    private fun showGiftDialog() {
        val dialog = dialog
        if (dialog != null) {
            return
        }
        if (isSubmitting()) {
            return
        }
        chatDetail?.roomDetail?.members?.let { roommembers ->
            if (roommembers.isEmpty()) {
                return
            }
            giftId = null
            receiverId = null

            val buyGiftDialog = BuyGiftDialog.create(
                roommembers
            )
            buyGiftDialog.setCallback(this)
            buyGiftDialog.show()
            // Stored so repeated events do not stack dialogs; onDismiss clears it again.
            this.dialog = buyGiftDialog
            loadGifts()
        }
    }

    /**
     * After the fragment is recreated, a BuyGiftDialog restored by the fragment manager has no
     * callback; only the last fragment is checked. Example: three fragments give index 2.
     */
    private fun attachDialogListener() {
        val fragments = fragment?.parentFragmentManager?.fragments
        val lastIndex = fragments?.size?.also {
            // An empty fragment list returns from the whole method, not just the lambda.
            if (it <= 0) {
                return
            }
        }?.let {
            it - 1
        }
        val dialog = fragments?.get(lastIndex!!)
        if (dialog is BuyGiftDialog) {
            dialog.setCallback(this)
        }
    }

    /**
     * zip waits for both responses; if either fails, the error goes to the toast handler and
     * neither wallet nor list is updated.
     */
    private fun loadGifts() {
        if (isSubmitting()) {
            return
        }
        val f =
            fragment ?: return


        showLoading()
        f.bindToLifecycle(
            Observable.zip(fetchGifts(), fetchWallet(), ResponseWalletZipper)
        ).doOnTerminate {
            // Runs on success and on error, so the lock is always released.
            hideLoading()
        }.subscribe(
            Action1<Pair<Response<List<Gift>>, QuotaInfo>> { data ->
                updateWallet(data.second)
                // The wallet is applied before the header and list, so the dialog's coin count is
                // current when the list refresh happens.
                val response = data.first
                updateGreetingThresholdFromHeaders(response.headers())
                updateGiftList(response.body())
            },
            HttpErrorToastHandler(f.context)
        ).also { f.addSubscription(it) }
    }

    /**
     * Runs on the io scheduler; the Response wrapper is kept so the threshold header can be read.
     */
    private fun fetchGifts(): Observable<Response<List<Gift>>> {
        return GiftClient.getInstance().createService(GiftApi::class.java)
            .getGiftsResponse(null, null, null)
            .subscribeOn(Schedulers.io())
    }

    private fun fetchWallet(): Observable<QuotaInfo> {
        return WalletClient.getInstance().createService(WalletApi::class.java)
            .getBalance(null)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Pairs both results unchanged so the subscriber can unpack wallet, headers and body in one
     * place.
     */
    private object ResponseWalletZipper :
        Func2<Response<List<Gift>>, QuotaInfo, Pair<Response<List<Gift>>, QuotaInfo>> {
        override fun call(
            giftResponse: Response<List<Gift>>,
            walletResponse: QuotaInfo
        ): Pair<Response<List<Gift>>, QuotaInfo> {
            return Pair(giftResponse, walletResponse)
        }
    }

    /**
     * The selection stays set so a later RouteArgs can send it; the LaunchArgs carries this
     * hashCode for that match.
     */
    private fun cancelGift() {
        dialog?.dismissAllowingStateLoss()
        RxBus.post(LaunchArgs(this.hashCode(), "投喂"))
    }

    private fun hideLoading() {
        setLoading(false)
    }

    private fun showLoading() {
        setLoading(true)
    }

    /**
     * Refetches the balance and stores it before building the request, so canAfford sees the new
     * balance; if it is still too low, buildGiftObservable's error message is shown.
     */
    private fun sendGiftIfReady() {
        if (giftId.isNullOrEmpty() || receiverId.isNullOrEmpty()) {
            return
        }

        if (isSubmitting()) {
            return
        }

        val f = fragment ?: return

        showLoading()
        f.bindToLifecycle(fetchWallet().flatMap {
            wallet = it
            buildGiftObservable()
        }).doOnTerminate {
            hideLoading()
        }.subscribe(
            Action1<OkResponse> {
                onGiftSuccess()
            },
            createErrorHandler(f.context)
        ).also { f.addSubscription(it) }
    }

    /**
     * Uses the cached wallet; it is only reached after canAfford returned true for the current
     * selection.
     */
    private fun sendGift() {
        if (isSubmitting()) {
            return
        }

        val f = fragment ?: return

        showLoading()
        f.bindToLifecycle(buildGiftObservable()).doOnTerminate {
            hideLoading()
        }.subscribe(
            Action1<OkResponse> {
                onGiftSuccess()
            },
            createErrorHandler(f.context)
        ).also { f.addSubscription(it) }
    }

    /**
     * Each check returns Observable.error with a BuyGiftException, which GiftErrorHandler shows as
     * its message. Order: room and topic ids, affordability, receiver still in the room, then
     * analytics, then the purchase call.
     */
    private fun buildGiftObservable(): Observable<OkResponse> {
        val body = GiftRequest()
        // Role is "listening" only when the current user is a crowd member; null room state counts
        // as not.
        body.setRole(if (isPriceVisible() == true) {
            "listening"
        } else {
            "room_member"
        })
        body.roomId = chatDetail?.roomDetail?.room?.id
        body.topicId = chatDetail?.roomDetail?.topic?.id

        val roomId = body.roomId
        val topicId = body.topicId

        if (roomId.isNullOrEmpty() || topicId.isNullOrEmpty()) {
            return Observable.error(BuyGiftException("参数错误"))
        }

        val giftId = giftId
        if (canAfford(giftId) != true) {
            return Observable.error(BuyGiftException("充值成功，但余额仍不足以投喂"))
        }
        body.toUserId = receiverId
        if (!containsGiftId(body.toUserId)) {
            return Observable.error(BuyGiftException("对方已退出房间，投喂失败，未扣递爪币"))
        }
        // The analytics event is sent when the request is built, before its result is known, and
        // is skipped if the gift is no longer in the list.
        chatDetail?.let { chatDetailState ->
            getGifts().firstOrNull {
                it.id == giftId
            }?.let { gift ->
                val tracker = EventTracker.getInstance()
                val properties = HashMap<String, Any?>()
                properties["topic_id"] = chatDetailState.roomDetail?.topic?.id
                properties["topic_name"] = chatDetailState.roomDetail?.topic?.name
                properties["template_type"] = chatDetailState.roomDetail?.topic?.templateType
                properties["owner_id"] = chatDetailState.adminUserId
                properties["topic_sort"] = chatDetailState.roomDetail?.topic?.crowdType
                properties["chat_duration"] =
                    DurationUtils.toMinutes(chatDetailState.roomDetail?.topic?.duration)
                properties["start_time"] = chatDetailState.roomDetail?.topic?.dateStarted
                properties["is_chatting"] = !chatDetailState.isCrowdMember
                properties["b_amount"] = gift.price
                properties["count"] = 1
                properties["gift_name"] = gift.name
                properties["gifted_id"] = receiverId
                tracker.track("toGift", properties)
            }
        }
        return GiftClient.getInstance().createService(GiftApi::class.java)
            .purchaseGift(null, null, giftId, body)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Clearing the selection keeps a later RouteArgs from sending the same gift again.
     */
    private fun onGiftSuccess() {
        giftId = null
        receiverId = null

        dialog?.dismissAllowingStateLoss()
        fragment?.showShortToast("投喂成功")
        RxBus.post(Placeholder())
    }

    /**
     * Flags are reset before submitting; the completion lambda runs after the diff has been
     * dispatched. Example: old [a, b] and new [a, b'] with b's price changed gives onChanged at 1,
     * so only b is sent to notifyGiftsUpdated; new [a, b, c] triggers onInserted and the whole
     * list is refreshed.
     */
    private fun updateGiftList(gifts: List<Gift>?) {
        dialogClosed = false
        dialogClosedPendingGifs.clear()
        asyncListDiffer.submitList(gifts) {
            if (!dialogClosed) {
                if (dialogClosedPendingGifs.isNotEmpty()) {
                    dialog?.notifyGiftsUpdated(dialogClosedPendingGifs)
                    DebugLog.debug(
                        this@BuyGiftHelper.javaClass.simpleName,
                        "updateGiftContent"
                    )
                }
            } else {
                dialog?.refreshGiftList()
                DebugLog.debug(this@BuyGiftHelper.javaClass.simpleName, "updateGifts")
            }
            // Reset again so a later diff starts with no leftover state.
            dialogClosed = false
            dialogClosedPendingGifs.clear()
        }
    }

    /**
     * The dialog is refreshed only when the balance differs; going from null to a value counts as
     * a change.
     */
    private fun updateWallet(quotaInfo: QuotaInfo?) {
        val old = wallet?.balance
        this.wallet = quotaInfo
        if (old != this.wallet?.balance) {
            dialog?.refreshCoinCount()
        }
    }

    /**
     * A missing or non-numeric header gives null; the price text is refreshed only when the value
     * changes.
     */
    private fun updateGreetingThresholdFromHeaders(headers: Headers) {
        val greeting =
            headers.get("Greeting-Threshold")?.toIntOrNull()
        if (greetingThreshold != greeting) {
            this.greetingThreshold = greeting
            dialog?.refreshPriceText()
        }
    }

    /**
     * Declared before asyncListDiffer because property initializers run top to bottom, and the
     * differ is built from this callback and listUpdateCallback.
     */
    private val diffCallback = GiftDiffCallback()
    private val listUpdateCallback = object : ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            val current = asyncListDiffer.currentList
            // The range is position until position + count; getOrNull skips indexes outside the
            // current list.
            for (i in position until position + count) {
                current.getOrNull(i)?.id?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    dialogClosedPendingGifs.add(it)
                }
            }
        }

        override fun onInserted(position: Int, count: Int) {
            dialogClosed = true
        }

        override fun onRemoved(position: Int, count: Int) {
            dialogClosed = true
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            dialogClosed = true
        }
    }
    private val asyncListDiffer: AsyncListDiffer<Gift> =
        AsyncListDiffer(listUpdateCallback, AsyncDifferConfig.Builder(diffCallback).build())

    /**
     * Same id means same row; any difference in name, price, icon or remaining count reports the
     * row as changed.
     */
    private class GiftDiffCallback : DiffUtil.ItemCallback<Gift>() {
        override fun areItemsTheSame(oldItem: Gift, newItem: Gift): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Gift, newItem: Gift): Boolean {
            return oldItem.id == newItem.id && oldItem.name == newItem.name && oldItem.price == newItem.price && oldItem.icon == newItem.icon && oldItem.remainCount == newItem.remainCount
        }
    }

    private class BuyGiftException(message: String?) : java.lang.Exception(message)

    /**
     * BuyGiftException messages are shown directly; every other error goes through the default
     * HTTP handling.
     */
    class GiftErrorHandler : HttpErrorToastHandler {
        constructor(context: Context?) : super(context)

        override fun onError(throwable: Throwable) {
            if (throwable is BuyGiftException) {
                showError(throwable.message)
            } else {
                super.onError(throwable)
            }
        }
    }

    private fun createErrorHandler(context: Context?): HttpErrorToastHandler {
        return GiftErrorHandler(context)
    }

    override val coinCount: Int?
        get() = wallet?.balance

    override fun isSubmitting(): Boolean {
        return loading
    }

    override fun getGifts(): List<Gift> {
        return asyncListDiffer.currentList
    }

    /**
     * Passes only events whose index equals this fragment's getHashId value.
     */
    private class FragmentEventFilter(val fragment: FDFragment) :
        Func1<SelectedIndexEvent, Boolean> {
        override fun call(t: SelectedIndexEvent): Boolean {
            return fragment.getHashId() == t.index
        }
    }

    override val roomId: String?
        get() = chatDetail?.roomDetail?.room?.id

    /**
     * Null when there is no room state; callers compare it with true, so null acts as false.
     */
    override fun isPriceVisible(): Boolean? {
        return chatDetail?.let {
            it.isCrowdMember
        }
    }

    override val id: String?
        get() = chatDetail?.roomDetail?.topic?.id

    /**
     * Clearing the reference lets the next SelectedIndexEvent open a new dialog.
     */
    override fun onDismiss() {
        dialog = null
    }

    override fun getPrice(): Int? {
        return greetingThreshold
    }

    /**
     * The click event is tracked before and independently of the affordability check in
     * onGiftSelected.
     */
    override fun submitGift(receiverId: String, giftId: String) {
        chatDetail.let { chatDetail ->
            val isAudience = isPriceVisible() == true
            val id = chatDetail?.roomDetail?.topic?.id
            val name = chatDetail?.roomDetail?.topic?.name
            val topicSort = chatDetail?.roomDetail?.topic?.crowdType
            val chatDuration = DurationUtils.toMinutes(chatDetail?.roomDetail?.topic?.duration)
            val startTime = chatDetail?.roomDetail?.topic?.dateStarted


            val gift = findGiftById(giftId)
            val giftTitle = gift?.name
            val price = gift?.price
            val roomId = chatDetail?.roomDetail?.room?.id
            SensorsTracker.trackPageClick(
                "聊天界面",
                HashMap<String, Any?>().apply {
                    put("page_type", if (isAudience) "聊天界面_旁听房间" else "聊天界面_房间")
                    put("element_content", "确认投喂")
                    put("topic_id", id)
                    put("topic_name", name)
                    put("topic_sort", topicSort)
                    put("room_id", roomId)
                    put("start_time", startTime)
                    put("chat_duration", chatDuration)
                    put("gifted_id", receiverId)
                    put("gift_name", giftTitle)
                    put("b_amount", price)
                    put(
                        "inviter_id", chatDetail?.applicationDetail?.let {
                            it.inviterId
                        })
                    put(
                        "friend_id", chatDetail?.applicationDetail?.let {
                            it.friendId
                        })
                }
            )
        }
        onGiftSelected(receiverId, giftId)
    }


    /**
     * The selection is stored first because sendGift and the retry path read it from the fields.
     * True sends now, false dismisses and asks for a top-up, and null does nothing while keeping
     * the selection.
     */
    private fun onGiftSelected(receiverId: String, giftId: String) {
        this.receiverId = receiverId
        this.giftId = giftId

        when(canAfford(giftId)){
            true -> {
                sendGift()
            }
            false -> {
                cancelGift()
            }
            null -> {}
        }
    }

}
