/*
 * Shows a one-button notice about joining too late; confirming posts a ResIdHolder on RxBus and
 * closes the dialog.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

class JoinTooLateDialog : StyledDialogFragment() {

    override fun getLayoutId(): Int
            = R.layout.dialog_join_too_late

    override fun onCreateContent(savedInstanceState: Bundle?) {
        findView<TextView>(R.id.text_join_late_confirm).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Only the confirm button posts this event, so closing the dialog any other way
                // sends nothing.
                RxBus.post(ResIdHolder())
                dismissAllowingStateLoss()
            }
        })
    }

    companion object {
        /**
         * Builds the dialog with style arguments only, since it needs no data from the caller.
         */
        fun newInstance(): JoinTooLateDialog {
            val instance = JoinTooLateDialog()
            val arguments = Bundle()
            instance.putStyle(arguments, 0)
            instance.setArguments(arguments)
            return instance
        }
    }

}
