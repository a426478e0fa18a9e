/*
 * Dialog that tags its cancel and confirm buttons with analytics properties tied to the caller's
 * screen helper. create() serializes the ScreenViewHelper to JSON with Gson and stores it in the
 * arguments under "param_sa_helper". readArguments rebuilds the helper from that string, so the
 * helper travels as text in the arguments Bundle rather than as a live reference.
 */
package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment
import java.util.HashMap

class RemindSaveMentorInfoDialog : ZHRxDialogFragment() {

    companion object {
        fun create(fragmentSaAppViewScreenHelper: ScreenViewHelper): RemindSaveMentorInfoDialog {
            val fragment = RemindSaveMentorInfoDialog()
            val args = Bundle()
            fragment.putStyle(args, 0)
            args.putString("param_sa_helper",
                Gson().toJson(fragmentSaAppViewScreenHelper))
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Stays null when the argument is absent; in that case setViewProperties receives null for
     * both buttons.
     */
    private var screenHelper: ScreenViewHelper? = null

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        arguments?.getString("param_sa_helper")?.apply {
            screenHelper = Gson().fromJson(this,
                ScreenViewHelper::class.java)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_remind_save_mentor_info
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Each button gets its own map with one element_content entry: "不保存退出" (exit without
        // saving) for cancel and "保存后退出" (save then exit) for confirm.
        val parameter = HashMap<String, Any>()
        parameter["element_content"]= "不保存退出"
        AnalyticsTracker.setViewProperties(cancelButton, screenHelper, parameter)
        val confirmParameter = HashMap<String, Any>()
        confirmParameter["element_content"]= "保存后退出"
        AnalyticsTracker.setViewProperties(confirmButton, screenHelper, confirmParameter)

    }
}
