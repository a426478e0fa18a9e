/*
 * Shows a one-time gift guide dialog to audience members whose account gender is 1, after a
 * three-minute delay. An outside caller runs `checkGuideCondition`: a matching audience member
 * gets one delayed task scheduled, while anyone else cancels any pending task. When the task
 * fires, it loads member data for the guests on screen and shows the dialog. A non-empty dialog
 * result is posted as a `GiftRequest` with the gift id taken from the online config.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import android.os.Handler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GiveGiftGuideDialog
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import com.dorveria.handshake.model3.RoomMemberInfo as RoomMember
import com.dorveria.handshake.feature.blinddate.model.helper.RoomMemberInfo as GiftGuideGuest
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.functions.Action1

class GiveGiftGuideHelper : VideoBlindDateFragmentObserver() {

    /**
     * Set only when the dialog is shown, not when it is scheduled, and never reset, so the guide
     * appears at most once per helper.
     */
    private var _guideShown = false
    /**
     * Blocks duplicate posts while a task is pending; it is cleared when the task runs or is
     * cancelled.
     */
    private var _delayPending = false
    private val _h: Handler by lazy { Handler() }
    private val _r: RefreshGiftGuideTask by lazy { RefreshGiftGuideTask() }

    fun checkGuideCondition() {
        if (_guideShown) { return }

        if (roomInfo?.isAudience == true) {
            if (UserSession.getAccount()?.gender == 1) {
                scheduleGuide()
            }
        } else {
            // Leaving the audience cancels the countdown, and a later audience check starts a
            // fresh three-minute wait.
            _h.removeCallbacks(_r)
            _delayPending = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes a pending task so it cannot fire after the fragment reference has been cleared.
        _h.removeCallbacks(_r)
    }

    private fun scheduleGuide() {
        if (_delayPending) { return }

        _delayPending = true
        // three minutes
        _h.postDelayed(_r, 180_000)
    }

    private inner class RefreshGiftGuideTask : Runnable {
        override fun run() {
            _delayPending = false

            // Null guests are dropped; with no guest on screen nothing happens, and since
            // `_guideShown` stays false, a later check can reschedule.
            roomInfo?.getGuestsOnScreen()?.filterNotNull()?.takeIf { it.isNotEmpty() }?.apply(::fetchGiftItems)
        }
    }

    private fun fetchGiftItems(guests: List<RoomMember>) {
        // The load is bound to the host's lifecycle and its errors are ignored.
        fragment?.let { host ->
            host.addSubscription(
                host.bindToLifecycle(loadRoomMembers(guests))
                    .subscribe(
                        Action1<List<GiftGuideGuest>> {
                            showGiftGuideDialog(it)
                        },
                        IgnoreThrowableAction()
                    )
            )
        }
    }

    private fun showGiftGuideDialog(guests: List<GiftGuideGuest>) {
        _guideShown = true

        GiveGiftGuideDialog.newInstance(guests)
            .observeResult()
            .subscribe(
                { postGiftEvent(it) },
                IgnoreGiftErrorAction,
                GiftEmptyAction
            )
    }

    private fun postGiftEvent(multiGuestInfo: String) {
        // An empty result posts nothing.
        if (multiGuestInfo.isEmpty()) { return }

        // Without a configured gift id, no request is posted.
        val giftID = AppOnlineConfigHelper.getFeatureConfig()
            ?.dateRoomApplyGiftId ?: return
        // `safeId` is 0 if the fragment is already gone.
        RxBus.post(GiftRequest(safeId, multiGuestInfo, giftID))
    }

    private object IgnoreGiftErrorAction : Consumer<Throwable> {
        override fun accept(t: Throwable?) {}
    }

    private object GiftEmptyAction : Action {
        override fun run() {}
    }
}
