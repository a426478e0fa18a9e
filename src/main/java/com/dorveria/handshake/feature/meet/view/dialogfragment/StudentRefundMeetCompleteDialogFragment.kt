/*
 * Shows the student's refund-meet completion dialog from its layout and reports a view of the
 * confirm button to analytics. The button is found through the base class's confirmButtonId.
 * Tracking runs before super.onViewReady, and newInstance attaches an empty bundle that carries
 * STYLE_NORMAL.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.view.View

import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

import java.util.HashMap

class StudentRefundMeetCompleteDialogFragment : ZHRxDialogFragment() {

    private fun trackCompleteView() {
        val tracker = findView<View>(confirmButtonId)
        paramHolder.setScreenName("咨询详情页")
        // element_content is the only tracked parameter; the screen name is set on paramHolder
        // instead.
        val map = HashMap<String, Any>().apply {
            this["element_content"] = "学员确认完成"
        }
        AnalyticsTracker.trackView(tracker, paramHolder, map)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        trackCompleteView()
        super.onViewReady(savedInstanceState)
    }

    override fun getLayoutResId(): Int = R.layout.dialog_student_refund_meet_complete

    companion object  Factory {

        fun newInstance(): StudentRefundMeetCompleteDialogFragment {
            val fragment = StudentRefundMeetCompleteDialogFragment()
            val arguments = Bundle()
            fragment.putStyle(arguments, STYLE_NORMAL)
            fragment.arguments = arguments
            return fragment
        }
    }

}
