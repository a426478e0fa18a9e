/*
 * Sends a quick gift from the group chat detail screen when a gift tap event or a returning route
 * event arrives, and shows a one-time guide dialog in place of the first send. As a lifecycle
 * observer it takes the fragment on ON_CREATE, subscribes to RxBus events bound to that fragment,
 * starts a one-minute guide timer on ON_RESUME, and drops the timer and fragment on ON_DESTROY. A
 * send runs loadGift, then analytics and postGift, with the sending flag blocking overlapping
 * sends. A balance error posts LaunchArgs keyed by this presenter's hash code, and a matching
 * RouteArgs replays the send.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.groupchat.model.GiftEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.module.coin.model.LaunchArgs
import com.dorveria.handshake.module.coin.model.RouteArgs
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.gift.holder.IntegerHolder
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.GiveGiftQuicklyGuideDialog
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.gift.GiftClient
import com.dorveria.handshake.gift.api.GiftApi
import com.dorveria.handshake.gift.model.Gift
import com.dorveria.handshake.gift.model.GiftRequest
import com.dorveria.handshake.gift.model.OkResponse
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import java.lang.ref.WeakReference
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Must observe a GroupChatDetailFragment's lifecycle; with any other owner the reference holds
 * null and nothing is subscribed.
 */
class GroupChatGiveGiftQuicklyPresenter : LifecycleObserver {
    /**
     * Weak, so the presenter does not keep a destroyed fragment alive.
     */
    private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null

    /**
     * Non-null while a guide timer exists; onResume checks for null so it does not start a second
     * timer.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Cached by loadGift so later sends skip the gift list request.
     */
    private var currentGift: Gift? = null

    /**
     * True from the start of a send until its stream terminates.
     */
    private var sending = false

    /**
     * Null once the fragment is collected or onDestroy has run, so every use goes through a safe
     * call.
     */
    private val findFragment: GroupChatDetailFragment?
        get() = fragmentRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        fragmentRef = WeakReference(lifecycleOwner as? GroupChatDetailFragment)

        findFragment?.run {
            subscribeEvents(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Cancelling keeps onFinish from running after the fragment is gone.
        countDownTimer?.cancel()
        countDownTimer = null

        fragmentRef?.clear()
        fragmentRef = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Repeated resumes keep the pending timer instead of restarting the minute.
        if (!PrefsStore.instance.getBoolean(KEY_HAS_SHOWN_GIVE_GIFT_QUICKLY_GUIDE) &&
                countDownTimer == null) {
            // The tick interval equals the total, so only onFinish matters, one minute after
            // start.
            countDownTimer = object : CountDownTimer(60_000, 60_000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // 讨论页不是 visible 则不展示弹窗
                    if (!PrefsStore.instance.getBoolean(KEY_HAS_SHOWN_GIVE_GIFT_QUICKLY_GUIDE)) {
                        val findFragment = findFragment
                        if (findFragment != null && findFragment.isResumed) {
                            val findFragment1 = this@GroupChatGiveGiftQuicklyPresenter.findFragment
                            if (findFragment1 != null && findFragment1.isVisible) {
                                GiveGiftQuicklyGuideDialog().showDialog()
                                // Once set, neither the timer nor sendGift shows the guide again.
                                PrefsStore.instance.putBoolean(KEY_HAS_SHOWN_GIVE_GIFT_QUICKLY_GUIDE, true)
                            }
                        }
                    }
                }
            }.also {
                it.start()
            }
        }
    }

    private fun subscribeEvents(fragment: GroupChatDetailFragment) {
        // bindToLifecycle ties the subscription to the fragment, and IgnoreThrowableAction
        // swallows errors.
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(GiftEvent::class.java))
                .filter {
                    // Only events whose pageId equals this fragment's hashId are handled.
                    it.pageId == findFragment?.hashId
                }
                .subscribe({
                    findFragment?.run {
                        sendGift(this, it.giftUserId, it.clickCounts)
                    }
                }, IgnoreThrowableAction()))

        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(RouteArgs::class.java))
                .filter {
                    // Matches the hash code this presenter puts into LaunchArgs on a balance
                    // error, so only replies to its own launch are handled.
                    it.from == this.hashCode()
                }
                .subscribe({
                    // Only a to value of 0 resends; the extras keys match those written in
                    // onHttpError.
                    if (it.to == 0) {
                        val extras = it.extras
                        val toUserID = extras?.getString("to-user-id")
                        // A missing key gives 0, which sendGift lets through but the count check
                        // in flatMap turns into no request; null extras give null and sendGift
                        // returns.
                        val giftCount = extras?.getInt("gift-count")

                        findFragment?.run {
                            sendGift(this, toUserID, giftCount)
                        }
                    }
                }, IgnoreThrowableAction()))
    }

    private fun sendGift(fragment: GroupChatDetailFragment, toUserID: String?, giftCount: Int?) {
        // Rejects a missing target, a gift to the current user and a missing count.
        if (toUserID.isNullOrEmpty() || toUserID == findFragment?.roomState?.currentUserId || giftCount == null) {
            return
        }

        // The first qualifying tap only shows the guide, marks it shown and cancels the pending
        // timer; the gift is sent on the next tap.
        if (!PrefsStore.instance.getBoolean(KEY_HAS_SHOWN_GIVE_GIFT_QUICKLY_GUIDE)) {
            GiveGiftQuicklyGuideDialog().showDialog()

            PrefsStore.instance.putBoolean(KEY_HAS_SHOWN_GIVE_GIFT_QUICKLY_GUIDE, true)
            countDownTimer?.cancel()
            countDownTimer = null
            return
        }

        if (sending) {
            return
        }

        sending = true
        fragment.addSubscription(fragment.bindToLifecycle(
                loadGift()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap { gift ->
                            val giftID = gift?.id
                            val roomState = findFragment?.roomState
                            val topicID = roomState?.roomDetail?.topic?.id
                            val channelID = roomState?.roomDetail?.room?.id
                            val role = if (roomState?.isCrowdMember == true) "listening" else "room_member"

                            // Any missing ID or a count of 0 or less emits null instead of
                            // posting, so subscribe sees no ok response and doOnTerminate still
                            // resets sending.
                            if (giftID.isNullOrEmpty() || topicID.isNullOrEmpty() || channelID.isNullOrEmpty() || giftCount <= 0) {
                                Observable.just(null)
                            } else {
                                SensorsAnalytics.getInstance().track2("toGift",
                                        hashMapOf<String, Any?>().also {
                                            // roomState is non-null here because topicID was read
                                            // from it and passed the empty check.
                                            it["topic_id"] = roomState!!.roomDetail?.topic?.id
                                            it["topic_name"] = roomState.roomDetail?.topic?.name
                                            it["template_type"] = roomState.roomDetail?.topic?.templateType
                                            it["owner_id"] = roomState.adminUserId
                                            it["topic_sort"] = roomState.roomDetail?.topic?.crowdType
                                            it["chat_duration"] = DurationUtils.toMinutes(roomState.roomDetail?.topic?.duration)
                                            it["start_time"] = roomState.roomDetail?.topic?.dateStarted
                                            it["is_chatting"] = roomState.isCrowdMember != true
                                            // The amount is price times count, for example price
                                            // 10 and count 3 give 30.
                                            it["b_amount"] = gift!!.price!! * giftCount
                                            it["count"] = giftCount
                                            it["gift_name"] = gift.name
                                            it["gifted_id"] = toUserID
                                        })

                                postGift(giftID, topicID, channelID, toUserID, role, giftCount)
                            }
                        }
        )
                .doOnTerminate {
                    // Runs on completion and on error, so later taps can send again.
                    sending = false
                }
                .subscribe({
                    if (it?.ok == true) {
                        // On an ok response posts an IntegerHolder carrying this page's hashId.
                        RxBus.post(IntegerHolder(findFragment?.hashId))
                    }
                }, object : HttpErrorToastHandler(findFragment) {
                    // Only the balance error is handled here; every other code goes to the default
                    // toast handling.
                    override fun onHttpError(httpCode: Int, error: ApiError?) {
                        val code = error?.code

                        if (code == "trade_balance_not_enough") {
                            showError("递爪币不足")

                            // The presenter's hash code is the key that the RouteArgs filter in
                            // subscribeEvents compares against.
                            val to = this@GroupChatGiveGiftQuicklyPresenter.hashCode()
                            val extras = Bundle()

                            // The target and count travel in the extras so the RouteArgs handler
                            // can replay this exact send.
                            extras.putString("to-user-id", toUserID)
                            extras.putInt("gift-count", giftCount)
                            RxBus.post(LaunchArgs(to, extras = extras))
                        } else {
                            super.onHttpError(httpCode, error)
                        }
                    }
                })
        )
    }

    /**
     * Returns the cached gift at once when it has an ID; otherwise fetches the list on io, picks
     * one with SelectedGiftFinder and caches it on the main thread, and that result may be null
     * when nothing matches.
     */
    private fun loadGift(): Observable<Gift?> {
        val gift = currentGift
        return if (gift != null && !gift.id.isNullOrEmpty()) {
            Observable.just(gift)
        } else {
            GiftClient.getInstance().createService(GiftApi::class.java)
                    .getGifts(null, null, null)
                    .subscribeOn(Schedulers.io())
                    .map(SelectedGiftFinder)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        currentGift = it
                    }
        }
    }

    private fun postGift(giftID: String?, topicID: String?, channelID: String?,
            toUserID: String?, role: String, giftCount: Int): Observable<OkResponse> {
        // A new service is created for each call.
        val service = GiftClient.getInstance().createService(GiftApi::class.java)
        val request = GiftRequest().also {
            it.topicId = topicID
            it.roomId = channelID
            it.toUserId = toUserID
            it.setRole(role)
            it.setCount(giftCount)
        }

        // subscribeOn moves the purchase request onto the io scheduler.
        return service.purchaseGift(null, null, giftID, request)
                .subscribeOn(Schedulers.io())
    }

    private object SelectedGiftFinder : Func1<List<Gift?>?, Gift?> {
        /**
         * Picks the first gift whose showAvatarLottie is true; a null list, an empty list or no
         * match gives null.
         */
        override fun call(gifts: List<Gift?>?): Gift? {
            return gifts?.firstOrNull {
                it?.showAvatarLottie == true
            }
        }
    }

    companion object {
        /**
         * One preference flag shared by the timer and sendGift; once true the guide is not shown
         * again.
         */
        private const val KEY_HAS_SHOWN_GIVE_GIFT_QUICKLY_GUIDE =
                "has_shown_give_gift_quickly_and_like_conference_member_guide"
    }
}
