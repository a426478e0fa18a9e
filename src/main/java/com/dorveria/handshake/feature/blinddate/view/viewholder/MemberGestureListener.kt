/*
 * Gesture listener that AudienceMemberViewHolder builds on every bind. A double tap posts a
 * RoomInvitation, and a long press posts a TitleCount. Both carry the pageId captured at
 * construction. Single taps are not overridden and do nothing.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import com.dorveria.handshake.model3.PaidApplication
import com.dorveria.handshake.board.model.TitleCount
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.blinddate.model.helper.RoomInvitation

/**
 * Holds the item and pageId from bind time; gestures post events on RxBus.
 */
class MemberGestureListener(
    private val data: PaidApplication?,
    private val pageId: Int
) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent?): Boolean {
        // 消费 DOWN 事件，以便识别后续手势
        return true
    }

    /**
     * Posts nothing when the item or its userId is null, and reports the tap as unhandled in
     * either case.
     */
    override fun onDoubleTap(e: MotionEvent?): Boolean {
        data?.userId?.apply { RxBus.post(RoomInvitation(pageId, this)) }
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun onLongPress(e: MotionEvent) {
        // Posts even when data is null, then with a null userId.
        RxBus.post(TitleCount(data?.userId, pageId))
    }
}
