/*
 * Shows a one-time explanation dialog on the star-rating screen, with a single button that
 * dismisses it. onViewReady finds the button, sets the analytics screen name and element label,
 * and wires the click to dismissDialog. onDismiss then records in preferences that the tip was
 * shown.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker

/**
 * 首次进入学员评星页面，点击“知道了”，弹框消失
 */
class AnonymousScoringDescriptionDialog : ZHBaseDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_anonymous_scoring_description
    }

    /**
     * “知道了”按钮
     */
    private var confirmView: TextView? = null

    /*fragment生命周期相关*/

    override fun clearRootView() {
        super.clearRootView()
        // Clears the button reference along with the root view, so the fragment does not keep the
        // old view after it is torn down.
        confirmView = null
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        confirmView = findView(R.id.got_it_text_view) as TextView?

        paramHolder.let {
            it.setScreenName("学员评星页")
        }

        val confirmViewParams = hashMapOf<String, Any>()
        confirmViewParams["element_content"] = "知道了"
        // This binding runs even when the lookup found no button, in which case confirmView is
        // null here.
        AnalyticsTracker.bindViewProperties(confirmView, paramHolder, confirmViewParams)

        confirmView?.setOnClickListener {
            dismissDialog()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, not only on the button click, so the flag is written
        // however the dialog closes.
        markTipsShown()
    }

    /**
     * 提示信息显示之后，修改之前的状态
     */
    private fun markTipsShown() {
        SharedPrefs.instance.putBoolean("is_score_anonymity_tips_dialog_showed", true)
    }

    companion object {
        fun create(): AnonymousScoringDescriptionDialog {
            val dialog = AnonymousScoringDescriptionDialog()

            val args = Bundle()
            // The arguments are attached before putStyle receives the same Bundle, so anything
            // putStyle writes into it ends up in the fragment arguments.
            dialog.arguments = args

            // 设置样式
            dialog.putStyle(args, 0)

            return dialog
        }
    }
}
