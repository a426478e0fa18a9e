/*
 * Dialog that shows a fixed blessing message with one confirm button; it hands the layout and
 * button ids to the base class and formats the text through TextViewUtils.setBoltText.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

class CaptainBlessingDialogFragment : ZHRxDialogFragment() {

    private var messageView: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_maskedball_captain_blessing
    }

    override fun getConfirmButtonId(): Int {
        return R.id.tv_dialog_maskedball_captain_blessing_got_it
    }

    /**
     * Drops the TextView reference whenever the base class clears its root view, so no stale view
     * is held.
     */
    override fun clearRootView() {
        super.clearRootView()
        messageView = null
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        messageView = findView<TextView>(R.id.tv_maskedball_captain_blessing_message)
        TextViewUtils.setBoltText(messageView, R.string.text_captain_blessing_message)
    }

    companion object {
        /**
         * Stores STYLE_NORMAL and a width fraction of 0.83 in the arguments through
         * putStyleAndWidth; create the dialog through this factory so those arguments are present.
         */
        fun newInstance(): CaptainBlessingDialogFragment {
            val dialogFragment =
                CaptainBlessingDialogFragment()
            val bundle = Bundle()
            dialogFragment.putStyleAndWidth(bundle, STYLE_NORMAL, 0.83f)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
