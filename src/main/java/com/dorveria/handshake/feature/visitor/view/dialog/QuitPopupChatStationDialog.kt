/*
 * Shows a two-button prompt about quitting and delivers the choice through a Maybe: true for
 * confirm, false for cancel, or empty completion when the dialog closes without a tap. Each click
 * stores the choice and dismisses, and onDismiss emits it into a MaybeSubject that accepts only
 * one terminal event. getResult returns the subject wrapped so that disposing the subscription
 * dismisses the dialog.
 */
package com.dorveria.handshake.feature.visitor.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

import io.reactivex.Maybe
import io.reactivex.functions.Action
import io.reactivex.subjects.MaybeSubject

class QuitPopupChatStationDialog : StyledDialogFragment() {
    /**
     * Left null unless a button was tapped before dismissal, and read only in emitResult.
     */
    private var result: Boolean? = null

    private val resultSubject: MaybeSubject<Boolean> = MaybeSubject.create()

    private fun emitResult() {
        result?.let {
            resultSubject.onSuccess(it)
        } ?: run {
            resultSubject.onComplete()
        }
    }

    /**
     * Disposal of a subscription closes the dialog, but only while the fragment is still added.
     * Normal completion after a tap never triggers this action.
     */
    fun getResult(): Maybe<Boolean> {
        postEmptyEvent()
        return resultSubject.doOnDispose(
            object : Action {
                override fun run() {
                    if (isAdded) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        )
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.text_view_cancel).setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                result = false
                dismissAllowingStateLoss()
            }
        })
        findViewById<TextView>(R.id.text_view_confirm).setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Storing true before dismissing is what lets onDismiss report confirmation
                // instead of an empty completion.
                result = true
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Runs for every dismissal, including the button paths, so this is the one place the result
     * leaves the dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_quit_popup_chat_station
    }

    companion object Factory {
        fun create(): QuitPopupChatStationDialog {
            val dialog = QuitPopupChatStationDialog()
            val arguments = Bundle()
            dialog.putStyle(arguments, 0)
            dialog.arguments = arguments
            return dialog
        }
    }
}
