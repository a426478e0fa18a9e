/*
 * Dialog that announces a coupon count and reports the user's choice through resultSubject.
 * Tapping receive records true and dismisses the dialog, and every dismissal then ends the
 * subject, either with true or with no value.
 */
package com.dorveria.handshake.feature.visitor.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.modules.visitor.TextFormatter
import io.reactivex.subjects.MaybeSubject

class ReceiveCouponDialog : ZHBaseDialogFragment() {

    companion object

    private val resultSubject: MaybeSubject<Boolean> = MaybeSubject.create<Boolean>()

    /**
     * Stays null unless the receive button is tapped; null means the dialog was closed some other
     * way.
     */
    private var received: Boolean? = null

    override fun getLayoutResId(): Int = R.layout.dialog_receive_coupon

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The text is null when the dialog has no arguments, and a missing count_key reads as 0.
        findViewById<TextView>(R.id.tv_coupon_count).text = arguments?.let {
            "发你「${TextFormatter.formatCount(it.getInt("count_key"))}张」旁听券"
        }

        (findViewById<TextView>(R.id.tv_receive)).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(id: Int, view: View) {
                // Set before dismissing so that notifyResult, run from onDismiss, emits true.
                received = true
                dismissDialog()
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        notifyResult()
    }

    // Emits the choice if one was made, otherwise completes without a value.
    private fun notifyResult() {
        received?.let {
            resultSubject.onSuccess(it)
        } ?: run {
            resultSubject.onComplete()
        }
    }

}
