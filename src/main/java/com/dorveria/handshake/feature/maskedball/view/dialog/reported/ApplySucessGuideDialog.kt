/*
 * Success guide dialog pinned to the top of the screen; clicking its dismiss view closes it. It
 * has no factory and no arguments, so all of its content comes from the
 * dialog_masked_ball_apply_success layout.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog.reported

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

class ApplySucessGuideDialog : StyledDialogFragment() {

    private var dismissView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_masked_ball_apply_success
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Sets the window's gravity to the top as the content is built; if the dialog or its
        // window is null, the placement stays at the default.
        dialog?.window?.setGravity(Gravity.TOP)
        dismissView = findView(R.id.tv_dismiss_view) as TextView?
        dismissView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View) {
                dismiss()
            }
        })
    }
}
