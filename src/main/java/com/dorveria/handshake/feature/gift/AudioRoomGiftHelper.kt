/*
 * Runs the gift flow for an audio room shown in a GroupChatDetailFragment. GiftRequest events on
 * the bus that are addressed to this fragment open an AudioRoomGiftDialog for a room member, and
 * each dialog result is passed to handleDialogAction. The dialog is first built from per-receiver
 * caches of say-hello status and user cards. It then starts a zipped fetch of the gift list and
 * coin account, plus refreshes of those caches, whose replies patch the open dialog only while it
 * still targets the same receiver. The giftDialog and fetchingGifts fields gate reopening, and
 * greet-state changes are both posted to the bus and taken from it.
 */
package com.dorveria.handshake.feature.gift

import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserCard2
import com.dorveria.handshake.greeting.api.GreetStatus2Other
import com.dorveria.handshake.greeting.api.GreetStatus2OtherChangedEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.billing.model.QuotaInfo
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.blinddate.model.helper.GiftRequest
import com.dorveria.handshake.feature.gift.view.dialog.AudioRoomGiftDialog
import com.dorveria.handshake.feature.gift.view.dialog.FlagHolder
import com.dorveria.handshake.feature.gift.view.dialog.GiftDialogCallback
import com.dorveria.handshake.feature.gift.view.dialog.GiftDialogResult
import com.dorveria.handshake.feature.gift.view.dialog.ParlorTypeChecker
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.gift.model.Gift
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import retrofit2.Response

class AudioRoomGiftHelper : GiftHelper() {
    /**
     * The open dialog, or null; while it is non-null, openGiftDialog shows nothing.
     */
    private var giftDialog: AudioRoomGiftDialog? = null
    /**
     * Last say-hello status per receiver user id, filled by loadGift and read when the next dialog
     * for that receiver is built.
     */
    private val gifts = HashMap<String, SayHelloStatus>()
    /**
     * Last user card per receiver user id, written by updateUserState and patched in place by
     * applyGiftSent.
     */
    private val userStates = HashMap<String, UserCard2>()
    /**
     * True while the zipped gift-list and coin-account request runs; it blocks both a second
     * request and opening a dialog.
     */
    private var fetchingGifts = false

    override fun onFragmentCreated() {
        super.onFragmentCreated()

        val fragment = fragment ?: return

        // Only requests whose pageId equals this fragment's hashId open a dialog. Requests meant for
        // other fragments are ignored.
        val requestSubscription = fragment.bindToLifecycle(
            RxBus.observe(GiftRequest::class.java).filter(FragmentFilter(fragment))
        ).subscribe(Action1<GiftRequest> { event -> openGiftDialog(event) }, IgnoreThrowableAction())
        fragment.addSubscription(requestSubscription)

        // Greet changes posted from other scenes update the cached card; this helper's own posts
        // carry AUDIO_ROOM_GIFT_TAG and are filtered out.
        val stateSubscription = fragment.bindToLifecycle(RxBus.observe(GreetStatus2OtherChangedEvent::class.java))
            .filter(GiftHelperEventFilter)
            .subscribe(Action1<GreetStatus2OtherChangedEvent> { event ->
                applyGiftSent(event.otherUserId, event.greetStatus2Other)
            }, IgnoreThrowableAction())
        fragment.addSubscription(stateSubscription)
    }

    override fun getRoomId() = getBalanceErrorHandler()?.roomDetail?.room?.id

    override fun getSourceTag() = (fragment as? GroupChatDetailFragment)?.topicId

    /**
     * Null when the fragment is not a GroupChatDetailFragment; callers compare with true or false,
     * so null matches neither.
     */
    override fun getIsListening() = getBalanceErrorHandler()?.isCrowdMember

    private fun getBalanceErrorHandler(): RoomState? {
        return (fragment as? GroupChatDetailFragment)?.roomState
    }

    private fun dismissGiftDialog() {
        // If the dialog was never added, the reference is dropped here; otherwise it stays until
        // the result stream's terminate handler clears it.
        val dialog = giftDialog ?: return
        if (!dialog.isAdded) {
            giftDialog = null
            return
        }
        dialog.dismissAllowingStateLoss()
    }

    /**
     * Dismisses the dialog and refreshes the receiver's say-hello status when both a room id and a
     * receiver id exist. The analytics event is recorded whether or not that refresh runs.
     */
    override fun onGiftSelected(receiverUserId: String, giftId: String) {
        super.onGiftSelected(receiverUserId, giftId)

        val dialog = giftDialog
        if (dialog != null) {
            dialog.dismissAllowingStateLoss()
        }
        val roomId = getRoomId()
        if (!roomId.isNullOrEmpty() && receiverUserId.isNotEmpty()) {
            loadGift(roomId, receiverUserId)
        }
        trackGiftSent(receiverUserId, giftId)
    }

    override fun isReceiverValid(receiverId: String): Boolean {
        // True only when the room detail lists a member with this user id; with no room state the
        // result is false.
        return getBalanceErrorHandler()?.roomDetail?.members?.find { it.userId == receiverId } != null
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissGiftDialog()
    }

    override fun onGiftSubmitted() {
        dismissGiftDialog()
    }

    /**
     * Errors are ignored, so the cached card keeps its previous value on failure.
     */
    private fun loadUserState(receiverId: String) {
        val fragment = fragment ?: return
        val subscription = fragment.bindToLifecycle(GiftDialogUtils.fetchUserRecord(receiverId))
            .subscribe(Action1<UserCard2> { userState -> updateUserState(userState) }, IgnoreThrowableAction())
        fragment.addSubscription(subscription)
    }

    private fun loadGift(roomId: String, receiverId: String) {
        val fragment = fragment ?: return
        // A failed fetch leaves the gifts cache unchanged.
        val subscription = fragment.bindToLifecycle(GiftService.fetchSayHelloStatus(roomId, receiverId))
            .subscribe(Action1<SayHelloStatus> { gift -> storeGift(receiverId, gift) }, IgnoreThrowableAction())
        fragment.addSubscription(subscription)
    }

    /**
     * Ignores requests with an empty user id, while a dialog is open, while gifts are being
     * fetched, while the base reports isSubmitting, or when the id has no member profile.
     */
    private fun openGiftDialog(event: GiftRequest) {
        val receiverId = event.userId
        if (receiverId.isEmpty()) return

        if (giftDialog == null && !fetchingGifts && !isSubmitting) {
            val member = getBalanceErrorHandler()?.findMemberProfile(receiverId)
            if (member != null) {
                setGiveGiftParam(GiveGiftParam(receiverId))
                val topic = getBalanceErrorHandler()?.roomDetail?.topic
                // Without a topic, the dialog gets no tracking callback.
                val callback = if (topic != null) {
                    GiftDialogCallback(
                        topicId = topic.id,
                        topicName = topic.name,
                        roomId = getRoomId(),
                        ownerId = getBalanceErrorHandler()?.adminUserId,
                        trackReceiverId = receiverId
                    )
                } else {
                    null
                }
                showGiftDialog(member, receiverId, callback, topic)
            }
        }
    }

    private fun showGiftDialog(
        profile: RoomMember,
        receiverId: String,
        callback: GiftDialogCallback?,
        topicDetail: TopicDetail2?
    ) {
        val dialog: AudioRoomGiftDialog
        val factory = AudioRoomGiftDialog.Factory
        // Uses whatever is cached for this receiver right now; later fetches patch the dialog
        // through storeGift and updateUserState.
        val dialogState = GiftDialogUtils.buildDialogState(
            roomMember = profile,
            userCard = userStates[receiverId],
            status = gifts[receiverId],
            isHello = getIsListening() == false,
            showPrimaryAsUser = getBalanceErrorHandler()?.isParlorRoom ?: false
        )
        dialog = factory.create(
            receiverMemberInfo = dialogState,
            myMemberInfo = FlagHolder(getBalanceErrorHandler()?.isCrowdMember),
            remaining = greetThreshold,
            gifts = getGifts(),
            balance = balanceAmount,
            tracking = callback,
            roomState = ParlorTypeChecker(topicDetail?.templateType)
        )
        giftDialog = dialog

        // When the result stream ends, the field is cleared so that a new dialog can open.
        dialog.observeResult()
            .doOnTerminate(io.reactivex.functions.Action {
                giftDialog = null
            })
            .subscribe(Consumer<GiftDialogResult> { result ->
                handleDialogAction(result)
            }, NoOpErrorConsumer, NoOpAction)

        // These run after giftDialog is assigned, so their replies can reach the new dialog.
        openReportPage()
        onGiftSuccess()
    }

    private fun onGiftSuccess() {
        val receiverId = getReceiverUserId() ?: return
        val isParlorRoom = getBalanceErrorHandler()?.isParlorRoom ?: false
        // The local flag is true when getIsListening() returns false.
        val isListening = getIsListening() == false
        val cachedUserState = userStates[receiverId]
        // Parlor rooms always refresh the receiver's card; otherwise only when it is not cached yet
        when {
            isParlorRoom -> {
                loadUserState(receiverId)
            }

            isListening && cachedUserState == null -> {
                loadUserState(receiverId)
            }
        }

        // The say-hello status is fetched only when getIsListening() is exactly true, outside
        // parlor rooms, with a room id. For example, in a non-parlor room where getIsListening()
        // is null, neither this fetch nor the card fetch above runs.
        val roomId = getRoomId()
        if (getIsListening() == true && !isParlorRoom && !roomId.isNullOrEmpty()) {
            loadGift(roomId, receiverId)
        }
    }

    /**
     * The cache is always updated, but the open dialog only when it still targets this receiver,
     * so a late reply for an earlier receiver cannot overwrite it.
     */
    private fun storeGift(receiverId: String, gift: SayHelloStatus) {
        if (receiverId.isEmpty()) return

        gifts[receiverId] = gift
        val currentReceiverId = getReceiverUserId()
        if (currentReceiverId != null && currentReceiverId == receiverId) {
            giftDialog?.updateGiftInfo(gift)
        }
    }

    private fun updateUserState(userState: UserCard2) {
        val receiverId = userState.uid
        val previousState = userStates[receiverId]
        // Broadcast only when the receiver has just become greeted
        if (!(previousState?.isGreeted ?: false) && userState.isGreeted == true) {
            // Tagging the event with AUDIO_ROOM_GIFT_TAG lets GiftHelperEventFilter drop it when
            // it loops back to this helper.
            RxBus.post(
                GreetStatus2OtherChangedEvent(
                    otherUserId = receiverId,
                    greetStatus2Other = GreetStatus2Other(
                        greeted = userState.hasGreeted,
                        isGreeted = userState.isGreeted
                    ),
                    scene = AUDIO_ROOM_GIFT_TAG
                )
            )
        }
        // Caching after the comparison above means the next card for this receiver is compared
        // against this one.
        userStates[receiverId] = userState
        val currentReceiverId = getReceiverUserId() ?: return
        if (currentReceiverId != userState.uid) {
            return
        }

        // Outside parlor rooms, and when getIsListening() is not false, the dialog is left
        // unchanged.
        val isParlorRoom = getBalanceErrorHandler()?.isParlorRoom ?: false
        val isListening = getIsListening() == false

        if (isParlorRoom || isListening) {
            val primaryText = GiftDialogUtils.getPrimaryText(userState, null, isParlorRoom, isListening)
            val secondaryText = GiftDialogUtils.getSecondaryText(userState, null, isParlorRoom, isListening)
            giftDialog?.setProfile(primaryText, secondaryText)
        }
        // Only parlor rooms show follow state, remark and greet counts.
        if (isParlorRoom) {
            giftDialog?.updateFollowState(userState.hasGreeted, userState.isGreeted)
            giftDialog?.setRemark(userState.description)
            giftDialog?.setBalance(userState.isGreetedCountStr, userState.hasGreetedCountStr)
        }
    }

    /**
     * Returns at once if a fetch is running. Both requests are zipped, so nothing is applied until
     * each has replied. The flag is reset after success or error, and errors are shown through
     * HttpErrorToastHandler.
     */
    private fun openReportPage() {
        if (fetchingGifts) {
            return
        }

        val fragment = fragment ?: return
        fetchingGifts = true
        val giftListObservable = GiftService.fetchGifts()
        val coinAccountObservable = GiftService.fetchCoinAccount()
        val responseObservable = fragment.bindToLifecycle(Observable.zip(giftListObservable, coinAccountObservable, ResponsePairer))
            .doAfterTerminate(rx.functions.Action0 {
                fetchingGifts = false
            })
            .subscribe(
                Action1<Pair<Response<List<Gift>>, QuotaInfo>> { result ->
                    val quotaInfo = result.second
                    // The dialog's coin count is pushed only when the base reports that the stored
                    // balance changed.
                    if (updateAccountBalance(quotaInfo)) {
                        giftDialog?.updateCoinCount(balanceAmount)
                    }
                    val response = result.first
                    val headers = response.headers()
                    // The greet threshold is read from the gift-list response headers, not from
                    // its body.
                    if (updateGreetThreshold(headers)) {
                        giftDialog?.setRemainingCount(greetThreshold)
                    }
                    // Retrofit's body() can be null; it is passed to setGifts as is.
                    val gifts = response.body()
                    setGifts(gifts)
                    giftDialog?.setGifts(getGifts())
                },
                HttpErrorToastHandler(fragment.context)
            )
        fragment.addSubscription(responseObservable)
    }

    /**
     * Only mutates an already cached card; a user with no cached card is ignored, and the open
     * dialog is not redrawn.
     */
    private fun applyGiftSent(otherUserId: String, greetStatus: GreetStatus2Other) {
        val userState = userStates[otherUserId]
        if (userState != null) {
            userState.hasGreeted = greetStatus.isGreetedOrAccepted()
        }
    }

    /**
     * Sends nothing if the gift list has not loaded or has no gift with this id. count is always
     * 1, and is_chatting is true only when getIsListening() returns false.
     */
    private fun trackGiftSent(receiverId: String, giftId: String) {
        val gifts = getGifts() ?: return
        val gift = gifts.firstOrNull { it.id == giftId } ?: return
        val topicDetail = getBalanceErrorHandler()?.roomDetail?.topic
        val adminUserId = getBalanceErrorHandler()?.adminUserId
        SensorsAnalytics.getInstance().track2(
            "toGift",
            hashMapOf(
                "topic_id" to topicDetail?.id,
                "topic_name" to topicDetail?.name,
                "template_type" to topicDetail?.templateType,
                "topic_sort" to topicDetail?.crowdType,
                "chat_duration" to DurationUtils.toMinutes(topicDetail?.duration),
                "start_time" to topicDetail?.dateStarted,
                "owner_id" to adminUserId,
                "is_chatting" to (getIsListening() == false),
                "b_amount" to gift.price,
                "count" to 1,
                "gift_name" to gift.name,
                "gifted_id" to receiverId
            )
        )
    }

    /**
     * Matches a request to this fragment by comparing the fragment's hashId with the request's
     * pageId.
     */
    private class FragmentFilter(val fragment: FDFragment) : Func1<GiftRequest, Boolean> {
        override fun call(t: GiftRequest): Boolean {
            return fragment.hashId == t.pageId
        }
    }

    private object GiftHelperEventFilter : Func1<GreetStatus2OtherChangedEvent, Boolean> {
        override fun call(t: GreetStatus2OtherChangedEvent): Boolean {
            return t.scene != AUDIO_ROOM_GIFT_TAG
        }
    }

    /**
     * Combines the two zipped replies into one Pair for the subscriber.
     */
    private object ResponsePairer : Func2<Response<List<Gift>>, QuotaInfo, Pair<Response<List<Gift>>, QuotaInfo>> {
        override fun call(t1: Response<List<Gift>>, t2: QuotaInfo): Pair<Response<List<Gift>>, QuotaInfo> {
            return Pair(t1, t2)
        }
    }

    /**
     * Swallows errors from the dialog result stream.
     */
    private object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {}
    }

    private object NoOpAction : io.reactivex.functions.Action {
        override fun run() {}
    }

    companion object {
        /**
         * Scene value stamped on events this helper posts, and used to skip them when they come
         * back.
         */
        private const val AUDIO_ROOM_GIFT_TAG = "gift_helper"
    }
}
