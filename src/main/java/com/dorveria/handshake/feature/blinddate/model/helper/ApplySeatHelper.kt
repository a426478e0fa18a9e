/*
 * Listens for SeatPosition events on its own page and turns each one into a GiftRequest posted on
 * RxBus. The request is addressed to the room's cupid and uses the gift id and count from the
 * online feature config.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.onlineconfig.controller.helper.AppOnlineConfigHelper
import rx.functions.Action1

internal class ApplySeatHelper : VideoBlindDateFragmentObserver() {

    /**
     * 申请抱麦
     */
    private fun sendApplySeatRequest() {
        // Without a cupid user id or a configured gift id, nothing is posted.
        val cupidId = roomInfo?.cupid?.userId ?: return
        val giftId = AppOnlineConfigHelper.featureConfig
            ?.dateRoomApplyGiftId ?: return

        val giftCount = AppOnlineConfigHelper.featureConfig
            ?.dateRoomApplyGiftCount

        // A null count is passed on unchanged and a negative count aborts; zero is allowed.
        if (null != giftCount && giftCount < 0) {
            return
        }
        RxBus.post(
            GiftRequest(
                safeId,
                cupidId,
                giftId,
                "date_guest",
                giftCount,
                "充值并抢座"
            )
        )
    }

    /**
     * 抢座逻辑入口
     */
    override fun onFragmentCreated() {
        super.onFragmentCreated()
        fragment?.let { videoBlindDateFragment ->
            videoBlindDateFragment.addSubscription(
                videoBlindDateFragment
                    .bindToLifecycle(RxBus.observe(SeatPosition::class.java).filter { seatPosition ->
                        videoBlindDateFragment.hashId == seatPosition.pageId
                    })
                    .subscribe(Action1 {
                        // There is no in-flight guard, so each matching event posts its own
                        // request.
                        sendApplySeatRequest()
                    },
                        IgnoreThrowableAction()
                    )
            )
        }
    }
}
