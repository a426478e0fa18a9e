/*
 * Binds the student pay bar for a meet. The whole item view is the pay button, which reports
 * element_content to analytics and forwards clicks to onStudentPay. Two text views show the
 * formatted price and the remaining pay time derived from meet.payExpiredAt.
 */
package com.dorveria.handshake.feature.meet.view.viewholder.meetdetailbottombar

import android.view.View
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.support.format.PriceFormatter
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.meet.controller.helper.MeetDetailBottomBarHelper
import com.dorveria.handshake.feature.meet.controller.util.MeetTimeUtils
import com.dorveria.handshake.meetapi.model.Meet

/** 学生立即支付 ViewHolder */
class StudentPayImmediateViewHolder(
        view: View,
        private val actionListener: MeetDetailBottomBarHelper.BottomBarCallback?,
        private val tracker: ScreenViewHelper?
) : BaseViewHolder(view) {

    private var priceView: TextView? = findView(R.id.tv_price) as TextView?
    private var countdownView: TextView? = findView(R.id.tv_countdown) as TextView?

    fun bind(meet: Meet) {
        val payProperties = HashMap<String, Any>(1)
        payProperties["element_content"] = "立即支付"
        AnalyticsTracker.setViewProperties(itemView, tracker, payProperties)
        // The listener sits on itemView rather than a child view, so a tap anywhere on the bar
        // triggers payment; a null actionListener makes taps do nothing.
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                actionListener?.onStudentPay()
            }
        })

        val priceText = "¥${PriceFormatter.format(meet.price)} 立即支付"
        priceView?.text = priceText

        // This text is computed once per bind and nothing in this class refreshes it, so the
        // countdown changes only when bind is called again.
        val countdownText = "剩余时间 ${MeetTimeUtils.formatRemainingTime(meet.payExpiredAt)}"
        countdownView?.text = countdownText
    }

}
