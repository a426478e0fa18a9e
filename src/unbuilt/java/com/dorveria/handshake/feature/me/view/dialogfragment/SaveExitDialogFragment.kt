package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment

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
     * super runs first so the base dialog handles its result before the edit screen saves and
     * exits.
     */
    override fun onConfirmClick() {
        super.onConfirmClick()
        EditBasicInfoFragment.factory().saveAndExit()
    }

}
