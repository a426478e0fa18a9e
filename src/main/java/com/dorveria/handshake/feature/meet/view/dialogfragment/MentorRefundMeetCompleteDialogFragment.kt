/*
 * Adds analytics tagging to a confirm dialog based on ZHRxDialogFragment. Before the base
 * onViewReady runs, it looks up the button with the id from getConfirmButtonId. It then binds the
 * screen name and a mentor-completion label to that button. create sets up its style Bundle the
 * same way the other confirm dialogs do.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker

/**
 * 行家退款后弹窗，提示完成订单
 */
class MentorRefundMeetCompleteDialogFragment : ZHRxDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_mentor_refund_meet_complete
    }

    companion object {

        fun create(): MentorRefundMeetCompleteDialogFragment {
            val dialog = MentorRefundMeetCompleteDialogFragment()

            val args = Bundle()

            // 设置样式
            dialog.putStyle(args, 0)

            dialog.arguments = args

            return dialog
        }

    }

    // Override
    override fun onViewReady(savedInstanceState: Bundle?) {
        trackCompleteButton()

        super.onViewReady(savedInstanceState)
    }

    // Common
    private fun trackCompleteButton() {
        // The button id comes from getConfirmButtonId, so the tag follows whichever button that
        // method names.
        val completeView = findView<View>(getConfirmButtonId())

        paramHolder.let {
            it.setScreenName("咨询详情页")
        }
        val completeViewParams = hashMapOf<String, Any>()
        completeViewParams["element_content"] = "行家确认完成"
        AnalyticsTracker.bindViewProperties(completeView, paramHolder, completeViewParams)
    }

}
