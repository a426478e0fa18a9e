/*
 * The cancel button of the report list. Clicking it posts a SquareReportActionEvent marked as a
 * cancel, with contentId as its event filter.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import com.dorveria.handshake.publish.event.SquareReportActionEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * 举报取消按钮的viewHolder
 */
class SquareReportCancelViewHolder(
        itemView: View,
        private val contentId: Int
) : BaseViewHolder(itemView) {

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // No reason is sent here, unlike the report-reason rows.
                RxBus.post(SquareReportActionEvent(
                        eventFilter = contentId,
                        isCancel = true))
            }
        })
    }
}
