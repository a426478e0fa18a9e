/*
 * Two-button confirmation dialog whose title, subtitle and button labels come from the caller.
 * newInstance packs the four strings into the arguments, readArguments copies them into fields,
 * and onCreateContent writes them into the title view, the subtitle view and the confirm and
 * cancel buttons, which are found through the ids returned by getConfirmButtonId and
 * getCancelButtonId. onStart then makes the dialog non-cancelable, so back presses and outside
 * touches no longer close it.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog.confirm

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment

class ConfirmDialog : ResultDialogFragment() {

    companion object {

        fun newInstance(title: String,
                        subTitle: String,
                        positiveText: String,
                        negativeText: String): ConfirmDialog {
            val dialog = ConfirmDialog()
            val bundle = Bundle()
            dialog.putStyleAndWidth(bundle, 0, 0.83f)
            bundle.putString("title", title)
            bundle.putString("sub_title", subTitle)
            bundle.putString("positive_text", positiveText)
            bundle.putString("negative_text", negativeText)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var title: String? = null
    private var subTitle: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_masked_ball_confirm
    }

    override fun getCancelButtonId(): Int {
        return R.id.btn_cancel
    }

    override fun getConfirmButtonId(): Int {
        return R.id.btn_ok
    }

    /**
     * Drops this class's view references after the parent has cleared its own, so no view from a
     * torn-down layout stays referenced.
     */
    override fun clearViews() {
        super.clearViews()
        titleView = null
        subTitleView = null
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)

        val bundle = arguments
        // With no arguments, all four fields stay null and the views and buttons get no text.
        if (bundle != null) {
            title = bundle.getString("title")
            subTitle = bundle.getString("sub_title")
            positiveText = bundle.getString("positive_text")
            negativeText = bundle.getString("negative_text")
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        titleView = findView(R.id.tv_title) as TextView?
        titleView?.text = title

        // The subtitle goes through TextViewUtils.setTextSafe rather than a plain text assignment,
        // unlike the title.
        subTitleView = findView(R.id.tv_text) as TextView?
        TextViewUtils.setTextSafe(subTitleView, subTitle)

        (confirmButton as? TextView)?.text = positiveText

        (cancelButton as? TextView)?.text = negativeText
    }

    override fun onStart() {
        super.onStart()

        // The Dialog exists by onStart, so the cancelable flag is applied to it here.
        val dialog = dialog
        dialog?.setCancelable(false)
    }
}
