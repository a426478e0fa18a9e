/*
 * Binds the row whose checkbox controls whether the user's joined topics are shown. The checkbox
 * starts from the account's isShowTopicActivity flag, and each tap posts a CountToggleEvent
 * carrying the checked state and pageId. The hide flag hides the divider line.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.event.CountToggleEvent

class CheckShowMyJoinedTopicsViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val shareCheckBox: CheckBox = itemView.findViewById(R.id.share_my_topic_view)
    private val noticeView: TextView = itemView.findViewById(R.id.showjoined_alert_view)
    private val lineView: View = itemView.findViewById(R.id.view_check_layout_line)

    fun bind(hide: Boolean, pageId :Int) {
        // When there is no account or the flag is null, the checkbox keeps whatever state it had
        // before.
        UserSession.instance.account?.isShowTopicActivity?.let {
            shareCheckBox.isChecked = it
        }
        shareCheckBox.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                // The checked state is read at click time rather than captured during bind, so the
                // event carries the current value.
                RxBus.post(CountToggleEvent(shareCheckBox.isChecked, pageId))
            }
        })
        if (hide) {
            lineView.visibility = View.GONE
        } else {
            lineView.visibility = View.VISIBLE
        }
        noticeView.text = "在此报名，会优先与此爪友分在同一房间"
    }
}
