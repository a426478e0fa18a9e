package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment

class SaveExitDialogFragment : ResultDialogFragment() {


    companion object {
        fun newInstance(): SaveExitDialogFragment {
            val fragment = SaveExitDialogFragment()
            val b = Bundle()
            // 0.9f is passed as the width value, alongside style 0.
            fragment.putStyleAndWidth(b, 0, 0.9f)
            fragment.arguments = b
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_save_exit
    }

    override fun getConfirmButtonId(): Int {
        return R.id.confirm
    }

    /**
     * super emits the confirmed result; the edit screen that shows this dialog saves and exits on
     * it.
     */
    override fun onConfirmClick() {
        super.onConfirmClick()
    }

}
