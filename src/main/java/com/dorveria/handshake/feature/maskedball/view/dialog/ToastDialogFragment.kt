/*
 * Auto-dismissing toast-style dialog whose content comes entirely from its layout, so
 * onCreateContent binds nothing.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.AutoDismissDialogFragment

class ToastDialogFragment : AutoDismissDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_toast_dialog
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
    }

    companion object {

        fun newInstance(): ToastDialogFragment {
            val fragment = ToastDialogFragment()

            val args = Bundle(3)
            fragment.putStyleAndWidth(args, 0, 0.9f)

            // 3000 ms, three seconds, stored under show_duration next to the style and the 0.9
            // width ratio.
            args.putLong(EXTRA_KEY_SHOW_DURATION, 3000)

            fragment.arguments = args
            return fragment
        }

        private const val EXTRA_KEY_SHOW_DURATION = "show_duration"
    }
}
