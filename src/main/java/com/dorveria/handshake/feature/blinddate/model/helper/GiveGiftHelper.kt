/*
 * Listens on RxBus for GiftRequest events addressed to the host fragment, then either opens a gift
 * dialog for a room guest or sends a gift straight away from the request's own fields. Opening the
 * dialog stores it, subscribes to its results and starts one combined load of the gift list, coin
 * quota and member info, whose results are pushed into the dialog if it is still open. The dialog
 * reference, the sending flag and the base class's isSubmitting together gate new requests, so
 * only one flow runs at a time. After a gift is selected, the receiver's greeting status is
 * refetched into the cached member info and an analytics event is reported.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.board.data.BlindDateRoomInfo
import com.dorveria.handshake.board.view.BlindDateFragment2
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.ApplicationState
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GiveGiftDialog
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.gift.GiftHelper
import com.dorveria.handshake.feature.gift.GiftService
import com.dorveria.handshake.feature.gift.GiveGiftParam
import com.dorveria.handshake.feature.gift.view.dialog.GiftDialogCallback
import com.dorveria.handshake.gift.model.SayHelloStatus
import com.dorveria.handshake.model3.RoomMemberInfo as ParticipantInfo
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable

/**
 * 交友房内部使用的 Helper。
 *
 * 通过 [GiftRequest] 监听外部组件的送礼请求。
 * 展示一个 [GiveGiftDialog]，订阅其返回值。
 */
class GiveGiftHelper : GiftHelper() {

    /**
     * Non-null while a dialog is open; it is cleared when the dialog's result stream terminates,
     * and while set, handleEvent drops new requests.
     */
    private var dialog: GiveGiftDialog? = null
    /**
     * Member info keyed by receiver user id, filled by requestGifts and read by buildDialogParams,
     * so a reopened dialog starts with the cached info; entries are never removed here.
     */
    private val giftCallbacks = HashMap<String, RoomMemberInfo>()
    /**
     * True while the zipped load in requestGifts is running, and reset when it terminates either
     * way.
     */
    private var sending = false

    /**
     * Null when the host is not a BlindDateFragment2, which makes most lookups below return early
     * or yield null.
     */
    private val blindDateRoomInfo: BlindDateRoomInfo?
        get() = (fragment as? BlindDateFragment2)?.roomInfo

    override fun getRoomId(): String? {
        return (fragment as? BlindDateFragment2)?.roomId
    }

    override fun getIsListening(): Boolean? {
        return blindDateRoomInfo?.isAudience
    }

    override fun getRoomTopic(): String = "date"

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        val fragment = fragment ?: return

        // Only requests whose pageId equals this fragment's hashId get through; the subscription
        // follows the fragment lifecycle and its errors are ignored.
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(GiftRequest::class.java)
                .filter(FragmentFilter(fragment)))
                .subscribe({ notification ->
                    handleEvent(notification)
                }, IgnoreThrowableAction())
        )
    }

    override fun onGiftSubmitted() {
        dialog?.dismissAllowingStateLoss()
    }

    /**
     * A receiver counts as valid only while they are found as a guest in the current room info.
     */
    override fun isReceiverValid(receiverId: String): Boolean {
        return blindDateRoomInfo?.findGuestById(receiverId) != null
    }

    private fun handleEvent(notification: GiftRequest) {
        val (userId, giftId) = notification.userId to notification.giftId
        if (userId.isEmpty()) return
        // Requests arriving while a dialog is open, a load is running or the base class is
        // submitting are dropped, not queued.
        if (dialog == null && !sending && !isSubmitting) {
            // A null or empty giftId opens the dialog; a request with giftId "g1" skips the dialog
            // and is sent at once.
            if (giftId.isNullOrEmpty()) {
                // 展示弹窗
                showGiveGiftDialog(userId)
            } else {
                // 直接送礼
                val param = GiveGiftParam(userId, giftId,
                    notification.message, notification.quantity, notification.extra)
                setGiveGiftParam(param)
                giveGift()
            }
        }
    }

    /**
     * 展示送礼弹窗
     */
    private fun showGiveGiftDialog(userId: String) {
        // Each missing piece (room id, room info, guest, guest id) aborts silently before any
        // state is changed.
        val roomId = getRoomId()
        if (roomId.isNullOrEmpty()) return
        val roomInfo = blindDateRoomInfo ?: return
        val participant = roomInfo.findGuestById(userId) ?: return
        val targetId = participant.id
        if (targetId.isNullOrEmpty()) return
        val receiverId = userId
        // The parameter holds only the receiver here; the gift itself is chosen later in the
        // dialog.
        setGiveGiftParam(GiveGiftParam(receiverId))

        val cupidUid = roomInfo.cupid?.userId
        val topicName = roomInfo.room?.name
        val callbacks = GiftDialogCallback(
            null, topicName,
            roomId, cupidUid, receiverId
        )
        val params = buildDialogParams(participant)
        val dialog = GiveGiftDialog.newInstance(params,
            greetThreshold, getIsListening(), getGifts(),
            balanceAmount, callbacks)
        // Stored before subscribing so that handleEvent rejects further requests while this dialog
        // is alive.
        this.dialog = dialog
        dialog.observeResult()
            .doOnTerminate { this.dialog = null }
            .subscribe(
                { handleDialogAction(it) },
                ErrorIgnorer,
                EmptyAction)
        // Arguments are positional: participant.id becomes requestGifts' userId, and the request's
        // user id becomes its targetId, under which the member info is cached.
        requestGifts(roomId, targetId, receiverId)
    }

    private fun trackFlashToGift(giftId: String, receiverId: String) {
        // Nothing is tracked unless the gift is in the loaded list and room data exists; count is
        // always reported as 1.
        val gift = getGifts()?.find { it.id == giftId } ?: return
        val roomInfo = blindDateRoomInfo ?: return
        val room = roomInfo.room ?: return
        SensorsAnalytics.instance.track("flashToGift", HashMap<String, Any?>().apply {
            put("room_id", getRoomId())
            put("topic_name", room.name)
            put("owner_id", room.adminId)
            put("role", roomInfo.getRoleLabel())
            put("b_amount", gift.price)
            put("count", 1)
            put("gift_name", gift.name)
            put("gifted_id", receiverId)
            put("gifted_role", roomInfo.getRoleLabelOf(receiverId))
        })
    }

    private fun notifyCallback(userId: String, sayHelloStatus: SayHelloStatus?) {
        // Does nothing for a user with no cached info; otherwise it mutates the same object that
        // was handed to the dialog.
        val callback = giftCallbacks[userId] ?: return
        callback.userProfile = sayHelloStatus
    }

    private fun registerCallback(userId: String, callback: RoomMemberInfo) {
        giftCallbacks[userId] = callback
        dialog?.setMemberInfo(callback)
    }

    private fun buildDialogParams(participant: ParticipantInfo): ApplicationState {
        val userId = participant.userId
        val isSpecial = participant.role == "special_guest"
        val isCurrentUser = UserSession.instance.account?.uid == participant.userId
        // Null when room info is missing, otherwise the inverse of isAudience.
        val isDateMode = blindDateRoomInfo?.isAudience?.not()
        val isChatEnabled = participant.userInfo?.isChat == true
        // The last argument is null on a first open, before requestGifts has cached the member
        // info.
        return ApplicationState(userId,
            isSpecial, isCurrentUser, isDateMode, isChatEnabled, giftCallbacks[userId])
    }

    private fun subscribeGiftDetail(roomId: String, targetId: String) {
        val fragment = fragment ?: return
        val observable = GiftService.fetchSayHelloStatusRaw(roomId, targetId)
        fragment.addSubscription(
            fragment.bindToLifecycle(observable)
                .subscribe({
                    notifyCallback(targetId, it)
                }, IgnoreThrowableAction())
        )
    }

    /**
     * zip emits once, after all three sources emit; an error from any of them goes to the toast
     * handler and leaves the dialog unchanged.
     */
    private fun requestGifts(roomId: String, userId: String, targetId: String) {
        if (sending) return
        val fragment = fragment ?: return
        sending = true
        val zip = Observable.zip(
            GiftService.fetchGifts(),
            GiftService.fetchCoinAccount(),
            loadMemberInfo(roomId, userId, targetId), ResponseCombiner)
        fragment.addSubscription(
            fragment.bindToLifecycle(zip)
                .doOnTerminate { sending = false }
                .subscribe({
                    val (giftsResponse, coinCount, callback) = it
                    registerCallback(targetId, callback)
                    // The coin count is pushed to the dialog only when updateAccountBalance accepts the
                    // quota.
                    if (updateAccountBalance(coinCount)) {
                        dialog?.updateCoinCount(balanceAmount)
                    }
                    // The gift count is refreshed only when updateGreetThreshold reports that the
                    // response headers changed the threshold.
                    val result = updateGreetThreshold(giftsResponse.headers())
                    if (result) {
                        dialog?.updateGiftCount(greetThreshold)
                    }
                    // Retrofit's body() is null for an unsuccessful response, and that value is
                    // passed on unchanged.
                    val gifts = giftsResponse.body()
                    setGifts(gifts)
                    dialog?.updateGiftList(getGifts())
                }, HttpErrorToastHandler(fragment.context))
        )
    }

    /**
     * Closes the dialog, then refetches the receiver's greeting status and records the analytics
     * event, each step only when its ids are non-empty.
     */
    override fun onGiftSelected(receiverUserId: String, giftId: String) {
        super.onGiftSelected(receiverUserId, giftId)
        dialog?.dismissAllowingStateLoss()

        // 更新收礼人的打招呼状态
        val roomId = getRoomId()
        if (!roomId.isNullOrEmpty() && receiverUserId.isNotEmpty()) {
            subscribeGiftDetail(roomId, receiverUserId)
        }

        // 闪聊送礼
        if (giftId.isNotEmpty() && receiverUserId.isNotEmpty()) {
            trackFlashToGift(giftId = giftId, receiverId = receiverUserId)
        }
    }
}
