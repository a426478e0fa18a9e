/*
 * Shows a centered guide dialog about recording moments. onCreateContent makes the window full
 * width, fills the message from a string resource with a color argument, and wires the confirm
 * button, which stores a flag in PrefsStore and closes the dialog.
 */
package com.dorveria.handshake.feature.moment.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment

class FirstRecordMomentGuideDialog : RxDialogFragment() {

    private var messageView: TextView? = null

    private var confirmButton: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_first_record_moment_guide
    }

    /**
     * The window is sized here, after the dialog exists. If the dialog or its window is null,
     * sizing is skipped and only the views are bound.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        val window: Window? = dialog?.window
        window?.run {
            val params: WindowManager.LayoutParams = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        }
        messageView = findView(R.id.view_first_record_guide)
        messageView?.let {
            // The red color resource goes in as the argument that setStringRes applies to the
            // guide string.
            it.setStringRes(R.string.first_record_wonderful_video_guide, toColorArg(R.color.red))
        }

        confirmButton = findView(R.id.view_record_confirm)
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            // Only this confirm click writes the shown flag. Closing the dialog any other way
            // leaves the preference unchanged.
            override fun onViewClicked(viewId: Int, view: View?) {
                //已显示”录制精彩视频“引导弹窗
                PrefsStore.putBoolean("has_shown_record_wonderful_video_guide_dialog", true)
                dismiss()
            }
        })
    }

    companion object {

        fun newInstance() : FirstRecordMomentGuideDialog{
            return FirstRecordMomentGuideDialog()
        }

    }
}
