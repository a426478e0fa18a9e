/*
 * Watches its own page for seat-state changes and successful time-card purchases, then fetches the
 * user's card stats, stores them on roomInfo and either offers a popup to spend a time card or
 * posts a buy-card event. Confirming the popup sends a room request for roomId, and an ok response
 * posts a RoomEntry for that room. Three boolean flags block re-entry: a fetch is skipped while a
 * fetch, a popup or an add-time request is active, and each flag is cleared in doAfterTerminate.
 * bindAnchorView must run before any popup can appear, because the popup is skipped while
 * anchorView is null.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.CardItem
import com.dorveria.handshake.groupchat.model.PageEvent
import com.dorveria.handshake.groupchat.model.RoomEntry
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.profile.event.BuyTimeCardEvent
import com.dorveria.handshake.profile.event.BuyTimeCardSuccessEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.UseTimeCardPopupWindow
import com.dorveria.handshake.feature.common.model.helper.UserSession
import rx.functions.Action0
import rx.functions.Action1

internal class AddTimeHelper : VideoBlindDateFragmentObserver() {

    /**
     * 记录是否正在请求获取时间卡
     */
    private var isFetchingTimeCard = false

    /**
     * 记录是否正在展示使用加时卡弹框
     */
    private var isPopupShowing = false

    /**
     * 记录是否正在请求加时
     */
    private var isRequestingAddTime = false

    /**
     * 使用加时卡弹框的锚点View
     */
    private var anchorView: ImageView? = null

    /**
     * 请求加时
     */
    private fun requestAddTime() {
        // Copied into a local so the null-or-empty check smart-casts, and the same id is used for
        // the request and the posted RoomEntry.
        val roomId = roomId
        if (roomId.isNullOrEmpty()) {
            return
        }
        // Drops repeated confirmations while a request is in flight; the flag is cleared after
        // success or error alike.
        if (isRequestingAddTime) {
            return
        }
        fragment?.let { videoBlindDateFragment ->
            isRequestingAddTime = true
            videoBlindDateFragment.addSubscription(
                videoBlindDateFragment
                    .bindToLifecycle(BlindDateNetApi.fetchRoom(roomId))
                    .doAfterTerminate(Action0 {
                        isRequestingAddTime = false
                    })
                    .subscribe(Action1 { response ->
                        if (response?.ok == true) {
                            // Only a response whose ok is exactly true posts the RoomEntry; a
                            // false, null or failed response leaves the page as it is.
                            RxBus.post(RoomEntry(null, roomId))
                        }
                    },
                        HttpErrorToastHandler(videoBlindDateFragment)
                    )
            )
        }
    }

    override fun onFragmentCreated() {
        super.onFragmentCreated()
        // Both subscriptions compare the event's pageId with this fragment's hashId, so events
        // meant for other page instances are ignored.
        fragment?.let { videoBlindDateFragment ->
            videoBlindDateFragment.addSubscription(
                // 当前页面的座位状态变化时,检测时间卡数量
                videoBlindDateFragment
                    .bindToLifecycle(RxBus.observe(SeatState::class.java))
                    .filter { seatState ->
                        seatState.pageId == videoBlindDateFragment.hashId
                    }
                    .subscribe(Action1 { seatState ->
                        fetchAddTime(seatState.isMuted())
                    },
                        IgnoreThrowableAction()
                    )
            )
            // After a purchase the stats are fetched again with postBuyTimeCard false, so a result
            // with no cards does not prompt another purchase.
            videoBlindDateFragment.addSubscription(
                videoBlindDateFragment
                    .bindToLifecycle(RxBus.observe(BuyTimeCardSuccessEvent::class.java))
                    .filter { event ->
                        event.pageId == videoBlindDateFragment.hashId
                    }
                    .subscribe(Action1 { byDateSuccessEvent ->
                        fetchAddTime(false)
                        RxBus.post(Unit)
                    },
                        IgnoreThrowableAction()
                    )
            )
        }
    }

    /**
     * 绑定用户所在座位的UI
     */
    fun bindAnchorView() {
        // The `as` cast throws if findView returns null or a view that is not an ImageView.
        fragment?.let { videoBlindDateFragment ->
            anchorView = videoBlindDateFragment.findView(R.id.iv_seat_top) as ImageView
        }
    }

    /**
     * 获取时间卡数量
     */
    private fun fetchAddTime(postBuyTimeCard: Boolean) {
        // Users who are not logged in never fetch card stats.
        if (!UserSession.isLoggedIn()) {
            return
        }
        val roomId = roomId
        if (roomId.isNullOrEmpty()) {
            return
        }
        // For example, while the popup is open a new seat-state event returns here, so at most one
        // popup is shown at a time.
        if (isFetchingTimeCard || isPopupShowing || isRequestingAddTime) {
            return
        }
        fragment?.let { videoBlindDateFragment ->
            isFetchingTimeCard = true
            videoBlindDateFragment.addSubscription(
                videoBlindDateFragment
                    .bindToLifecycle(BlindDateNetApi.fetchFlashTalks())
                    .doAfterTerminate(Action0 {
                        isFetchingTimeCard = false
                    })
                    .subscribe(Action1 { cardStats ->
                        roomInfo?.userCard = cardStats
                        // The stats are stored first, even when null, and the page is then
                        // notified with its hashId.
                        RxBus.post(PageEvent(videoBlindDateFragment.hashId))
                        val timeCardItem = cardStats?.timeCard
                        // For example, num 2 shows the popup; num 0 or null posts a
                        // BuyTimeCardEvent only when postBuyTimeCard is true, and otherwise
                        // nothing happens.
                        if (timeCardItem?.num != null && timeCardItem.num > 0) {
                            showUseTimeCardPopup(timeCardItem)

                            //没有加时卡时,引导购买
                        } else if (postBuyTimeCard) {
                            RxBus.post(BuyTimeCardEvent(videoBlindDateFragment.hashId, "相亲局"))
                        }
                    },
                        HttpErrorToastHandler(videoBlindDateFragment)
                    )
            )
        }
    }

    /**
     * 展示定时卡使用弹框
     */
    private fun showUseTimeCardPopup(timeCardItem: CardItem) {
        // Without a bound anchor or a live fragment, no popup is shown and isPopupShowing stays
        // false.
        val anchorView = anchorView ?: return
        fragment ?: return
        // Set before the popup opens and cleared when its stream terminates, so later fetches can
        // resume.
        isPopupShowing = true
        UseTimeCardPopupWindow(
            anchorView.context,
            timeCardItem.num,
            timeCardItem.plusTime
        )
            .showAndObserve(anchorView)
            .doAfterTerminate {
                isPopupShowing = false
            }
            .subscribe({ isSure ->
                if (isSure == true) {
                    requestAddTime()
                }
            },
                { /*ignore*/ },
                {}
            )
    }
}
