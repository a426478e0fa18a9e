/*
 * Result dialog that shows the fragment_wait_dialog string, with a confirm button whose id reaches
 * the ResultDialogFragment base through getConfirmButtonId.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment

class SimpleTextDialogFragment : ResultDialogFragment() {

    private var textView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_simple_text_dialog
    }

    override fun clearViews() {
        super.clearViews()
        textView = null
    }

    override fun getConfirmButtonId(): Int {
        return R.id.confirm_button_text_view
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The base content setup runs first, before the text view is bound.
        super.onCreateContent(savedInstanceState)
        textView = findView(R.id.text_view) as TextView?

        TextViewUtils.setTextRes(textView, R.string.fragment_wait_dialog)
    }

    companion object {

        fun newInstance(): SimpleTextDialogFragment {
            val fragment = SimpleTextDialogFragment()

            val args = Bundle()
            // Style 0 and width ratio 0.83; no other arguments are needed, since the text comes
            // from a resource.
            fragment.putStyleAndWidth(args, 0, 0.83f)
            fragment.arguments = args

            return fragment
        }
    }
}
