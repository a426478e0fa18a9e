package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment

/**
 * Progress dialog of the profile editors: shows a message until the caller dismisses it; back
 * presses and outside taps do not close it.
 */
open class BaseMeDialogFragment : RxDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_submit_progress

    override fun onCreateContent(savedInstanceState: Bundle?) {
        isCancelable = false
    }

    fun showProgress() = showDialog()
}
