/*
 * Shows a guide dialog from the dialog_study_room_first_guide layout, and tapping tv_close
 * dismisses it. onCreateContent wires the close button first, then sizes the dialog window to full
 * width and content height and centers it.
 */
package com.dorveria.handshake.feature.studyroom.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment

internal class FirstGuideDialogFragment : RxDialogFragment() {

    private var closeView: TextView? = null

    companion object FirstGuideFactory {

        fun newInstance(): FirstGuideDialogFragment {
            return FirstGuideDialogFragment()
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        closeView = findViewById<TextView>(R.id.tv_close)
        closeView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, clickedView: View) {
                dismiss()
            }
        })

        // If the dialog or its window is null, the default window size and gravity stay in place.
        dialog?.window?.run {
            attributes.run {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            setGravity(Gravity.CENTER)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_study_room_first_guide
    }
}
