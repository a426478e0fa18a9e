/*
 * Auto-dismissing dialog with no view logic of its own; its style, width and display time come
 * from the arguments written in newInstance.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.AutoDismissDialogFragment

class MaskedBallSignInCompletedDialog : AutoDismissDialogFragment(){
    override fun getLayoutResId(): Int {
        return R.layout.dialog_maskedball_signin_completed
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
    }

    companion object {
        fun newInstance(): MaskedBallSignInCompletedDialog {
            val dialogFragment =
                MaskedBallSignInCompletedDialog()
            // Bundle(3) only sets the initial capacity. It holds the style and a width fraction of
            // 0.9, plus 3000 ms under the key "show_duration".
            val bundle = Bundle(3)
            dialogFragment.putStyleAndWidth(bundle, STYLE_NORMAL, 0.9f)
            bundle.putLong("show_duration", 3000L)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
