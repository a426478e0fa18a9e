/*
 * Subclasses supply only the label resource and onConfirm. bind sets the label, attaches analytics
 * properties carrying the shown text, and routes taps to onConfirm.
 */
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
 * A bottom-bar row with one button showing [textRes]; a click hands over to [onConfirm].
 */
abstract class ConfirmButtonViewHolder(
        view: View,
        protected val actionListener: MeetDetailBottomBarHelper.BottomBarCallback?,
        private val tracker: ScreenViewHelper?,
        private val textRes: Int
) : BaseViewHolder(view) {

    /**
     * Null when the layout has no tv_confirm; every use below goes through a safe call.
     */
    private var confirmView: TextView? = findView(R.id.tv_confirm) as TextView?

    protected abstract fun onConfirm()

    fun bind(meet: Meet) {
        confirmView?.setText(textRes)
        // The tracking label is the button text.
        val confirmProperties = HashMap<String, Any>(1)
        // Read after setText, so it holds the string resolved from textRes rather than the
        // resource id.
        confirmProperties["element_content"] = confirmView?.text.toString()
        AnalyticsTracker.setViewProperties(confirmView, tracker, confirmProperties)
        // Binding again replaces the listener. The tap only calls onConfirm, so what a confirm
        // does is decided by the subclass.
        confirmView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                onConfirm()
            }
        })
    }
}
