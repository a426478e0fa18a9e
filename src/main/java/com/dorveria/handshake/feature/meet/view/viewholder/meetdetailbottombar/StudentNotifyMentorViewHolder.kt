/*
 * Binds the student bottom bar of a meet detail, which has two buttons. The cancel button always
 * forwards clicks to the callback's onCancel. The notify button takes its text, background and
 * click handler from meet.canNotify. Each button is tagged with an analytics element_content
 * property through the tracker before its listener is set, and bind may run again on the same
 * holder.
 */
package com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailBottomBarHelper
import com.dorveria.handshake.meetapi.model.Meet

/** 学生催促行家 ViewHolder */
class StudentNotifyMentorViewHolder(
    view: View,
    private val actionListener: MeetDetailBottomBarHelper.BottomBarCallback?,
    private val tracker: ScreenViewHelper?
) : BaseViewHolder(view) {

    //取消按钮 & 催促按钮
    private var cancelView: TextView? = findView(R.id.tv_btn_one) as TextView?
    private var notifyView: TextView? = findView(R.id.tv_btn_two) as TextView?

    /** 绑定数据 */
    fun bind(meet: Meet) {
        bindNotifyButton(meet.canNotify, tracker)
        //取消
        val cancelProperties = HashMap<String, Any>(1)
        cancelProperties["element_content"] = "取消订单"
        AnalyticsTracker.setViewProperties(cancelView, tracker, cancelProperties)
        cancelView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                actionListener?.onCancel()
            }
        })
    }

    private fun bindNotifyButton(canNotify: Boolean?, screenTracker: ScreenViewHelper?) {
        // Only an explicit true enables the button; false and null both fall to the
        // already-notified branch.
        if (canNotify == true) {
            //催催 Enable
            notifyView?.text = "催催行家"
            notifyView?.setBackgroundColor(Color.parseColor("#f85f48"))
            val notifyProperties = HashMap<String, Any>(1)
            notifyProperties["element_content"] = "催催行家"
            AnalyticsTracker.setViewProperties(notifyView, screenTracker, notifyProperties)
            // Clicks reach onNotifyMentor only while the button is enabled; a null actionListener
            // turns them into no-ops.
            notifyView?.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View) {
                    actionListener?.onNotifyMentor()
                }
            })
        } else {
            //已催促 Disable
            notifyView?.text = "已催促"
            notifyView?.setBackgroundColor(Color.parseColor("#c4c4c4"))
            // Clearing the listener matters when bind runs again on the same holder: otherwise a
            // listener from an earlier bind with canNotify true would keep firing onNotifyMentor.
            notifyView?.setOnClickListener(null)
        }
    }
}
