/*
 * A one-button notice dialog. onCreateContent wires the confirm button to dismiss, asks for a
 * full-width, content-height window centred on screen, and stops outside touches from closing it.
 */
package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment

class AdultNoticeDialogFragment : RxDialogFragment() {

    private var confirmButton: TextView? = null

    companion object {
        fun newInstance(): AdultNoticeDialogFragment {
            return AdultNoticeDialogFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_view_adult_notice
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        confirmButton = findView(R.id.confirm_button) as TextView?
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View?) {
                dismiss()
            }
        })

        dialog?.window?.apply {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            // 居中显示
            setGravity(Gravity.CENTER)
        }
        // Only outside touches are blocked here. setCanceledOnTouchOutside does not affect the
        // back key.
        dialog?.setCanceledOnTouchOutside(false)
    }
}
