/*
 * A report-reason row. bindReport shows the reason text and stores its type in the TextView tag. A
 * click posts that type as the reason of a SquareReportActionEvent filtered by contentId.
 */
package com.dorveria.handshake.feature.square.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.square.model.SquareReportInfo
import com.dorveria.handshake.publish.event.SquareReportActionEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

/**
 * 举报原因item的viewHolder
 */
class SquareReportViewHolder(
        itemView: View,
        private val contentId: Int
) : BaseViewHolder(itemView) {

    private val textView: TextView = findViewById(R.id.tv_text)

    init {
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // The tag is read at click time, so the reason matches the last bound report. A
                // row never bound, or a report with a null type, sends a null reason.
                RxBus.post(SquareReportActionEvent(
                        eventFilter = contentId,
                        reason = textView.tag?.toString()))
            }
        })
    }

    fun bindReport(report: SquareReportInfo?) {
        textView.text = report?.text
        textView.tag = report?.type
    }

}
