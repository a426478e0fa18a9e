/*
 * newInstance stores the title and content strings in the arguments, readArguments copies them
 * into fields, and onViewReady puts them into the two TextViews. clearRootView drops those view
 * references.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.AutoDismissDialogFragment

/**
 * 一键找搭子 （发布）失败之后弹出的自动消失 dialog
 */
class QuickStartGroupFailedDialog: AutoDismissDialogFragment() {

    private var title: String? = null
    private var content: String? = null

    private var titleView: TextView? = null
    private var contentView: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_quick_start_group_failed
    }

    override fun clearRootView() {
        super.clearRootView()
        titleView = null
        contentView = null
    }

    /**
     * Reads from getArguments() rather than from the parameter. A missing key leaves the field
     * null.
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        title = getArguments()?.getString("title")
        content = getArguments()?.getString("content")
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        titleView = findView<TextView>(R.id.tv_quick_start_group_failed_title)
        contentView = findView<TextView>(R.id.tv_quick_start_group_failed_content)

        // When title or content is null, the text is not set, so the layout's own text stays
        // visible.
        title?.let {
            titleView?.setText(it)
        }
        content?.let {
            contentView?.setText(it)
        }
    }

    companion object {
        fun newInstance(title: String?, content: String?): QuickStartGroupFailedDialog {
            val dialog = QuickStartGroupFailedDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            dialog.setArguments(bundle)
            return dialog
        }
    }
}
