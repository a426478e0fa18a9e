/*
 * Dialog fragment showing dialog_fragment_connecting that the user cannot dismiss. readArguments
 * turns off cancellation, onStart removes the background dim, and onViewReady does nothing.
 */
package com.dorveria.handshake.feature.conference.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.GKDialogFragment

class ConnectingDialogFragment : GKDialogFragment() {

    companion object {

        fun newInstance(): ConnectingDialogFragment {
            return ConnectingDialogFragment()
        }
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        this.setCancelable(false)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_fragment_connecting
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only once the dialog is created, so dimming is cleared here
        // after super.onStart.
        this.dialog?.window?.setDimAmount(0.0f)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
    }
}
