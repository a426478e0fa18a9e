/*
 * Fixes the confirm button's label to the refund-confirm string and forwards each tap to the
 * bottom-bar callback's onRefundConfirm.
 */
package com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar

import android.view.View

import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailBottomBarHelper

/**
 * The bottom-bar row whose button hands the click to onRefundConfirm.
 */
class RefundConfirmViewHolder(
        view: View,
        actionListener: MeetDetailBottomBarHelper.BottomBarCallback?,
        tracker: ScreenViewHelper?
) : ConfirmButtonViewHolder(view, actionListener, tracker, R.string.meet_detail_bottom_bar_refund_confirm) {

    override fun onConfirm() {
        // With no callback passed to the constructor, a tap does nothing.
        actionListener?.onRefundConfirm()
    }
}
