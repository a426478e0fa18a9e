/*
 * Dialog inflated from dialog_fragment_review whose confirm control is the view named by
 * getConfirmButtonId. On confirm, the base class records the confirmation first, then
 * EditBasicInfoFragment is shown.
 */
package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment

class ReviewDialogFragment2 : ZHRxDialogFragment() {

    companion object {
        const val TAG = "ReviewDialogFragment2"

        fun create(): ReviewDialogFragment2 {
            val dialogFragment = ReviewDialogFragment2()
            val args = Bundle()
            // The style and width values go into args, and args then becomes the fragment's
            // arguments, so the framework keeps them when it recreates the fragment.
            dialogFragment.putStyleAndWidth(args, 0, 0.9F)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.dialog_fragment_review
    }

    override fun markConfirmed() {
        super.markConfirmed()
        EditBasicInfoFragment.create().postShowEvent()

    }



    override fun getConfirmButtonId(): Int {
        return R.id.tv_title_dialog_fragment_review
    }

}
