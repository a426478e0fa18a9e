/*
 * Shows one rejection reason with a radio button. Tapping the row posts a ReasonSelectedEvent
 * through EventBusHelper with menuType and the row's index.
 */
package com.dorveria.handshake.feature.meet.view.viewholder

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus as EventBusHelper
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.module.meet.model.event.ReasonSelectedEvent

class MentorRejectMeetReasonViewHolder(view: View?, private val menuType: Int) : BaseViewHolder(view) {

    private val titleView = findView(R.id.textView_title) as TextView?
    private val radioButton = findView(R.id.radioButton) as RadioButton?

    fun bind(title: String, isSelected: Boolean, index: Int) {
        titleView?.text = title
        // The holder never toggles the radio itself; its checked state changes only when bind runs
        // again with a new isSelected.
        radioButton?.isChecked = isSelected
        itemView.setOnClickListener(View.OnClickListener {
            EventBusHelper.post(ReasonSelectedEvent(menuType, index))
        })
    }
}
