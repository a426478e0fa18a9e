/*
 * Dialog with a close button and an action button whose ids are given to the base class; it cannot
 * be cancelled by touching outside it.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

class MaskedBallFeedBackDialog: ZHRxDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_token_income
    }

    override fun getCancelButtonId(): Int {
        return R.id.iv_maskedball_token_income_close
    }

    override fun getConfirmButtonId(): Int {
        return R.id.v_maskedball_token_income_action_button
    }

    /**
     * The dialog exists by onStart, so the outside-touch setting is applied here, behind a null
     * check.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
    }

    companion object {
    }
}
