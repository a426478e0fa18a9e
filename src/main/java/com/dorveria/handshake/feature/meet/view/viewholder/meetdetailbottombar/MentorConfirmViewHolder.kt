package com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar

import android.view.View
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailBottomBarHelper
import com.dorveria.handshake.meetapi.model.Meet

/**
 * The bottom-bar row whose button hands the click to onMentorConfirm.
 */
class MentorConfirmViewHolder(
        view: View,
        private val actionListener: MeetDetailBottomBarHelper.BottomBarCallback?,
        private val tracker: ScreenViewHelper?
) : BaseViewHolder(view) {

    private var confirmView: TextView? = findView(R.id.tv_confirm) as TextView?

    fun bind(meet: Meet) {
        confirmView?.setText(R.string.meet_detail_bottom_bar_mentor_confirm)
        // The tracking label is the button text.
        val confirmProperties = HashMap<String, Any>(1)
        confirmProperties["element_content"] = confirmView?.text.toString()
        AnalyticsTracker.setViewProperties(confirmView, tracker, confirmProperties)
        confirmView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                actionListener?.onMentorConfirm()
            }
        })
    }
}
