/*
 * Centered, full-width confirmation dialog with one button. Tapping it closes the dialog first and
 * then asks AppNotificationHelper to show its permission dialog for the host activity. Touches
 * outside the window do not cancel it.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.notification.helper.AppNotificationHelper

class GuestApplicationSubmitDialog : RxDialogFragment() {

    companion object {
        fun newInstance(): GuestApplicationSubmitDialog {
            return GuestApplicationSubmitDialog()
        }
    }

    private var confirmButton: TextView? = null

    override fun getLayoutId(): Int = R.layout.dialog_guest_application_submit

    override fun onCreateContent(savedInstanceState: Bundle?) {
        confirmButton = findView(R.id.button_confirm)

        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Dismissing with state loss allowed avoids an exception if the fragment state was
                // already saved; activity is read after the dismiss, so it may be null if the
                // fragment is already detached.
                dismissAllowingStateLoss()
                AppNotificationHelper.showPermissionDialog(activity)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.also { window ->
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setGravity(Gravity.CENTER)
        }
        // Applied on every start, so an outside tap never closes this dialog.
        dialog?.setCanceledOnTouchOutside(false)
    }
}
