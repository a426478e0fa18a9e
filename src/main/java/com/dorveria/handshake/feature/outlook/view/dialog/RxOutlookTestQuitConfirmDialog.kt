/*
 * A dialog asks whether to leave the outlook test and shows a count formatted into a string
 * resource. It reports the answer through a Maybe: true means leave, false means continue, and an
 * empty completion means it closed without a button press. newInstance stores the count in the
 * arguments, and onCreateContent reads it back when building the text. Button clicks record the
 * choice and dismiss the dialog, and onDismiss emits the result.
 */
package com.dorveria.handshake.feature.outlook.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class RxOutlookTestQuitConfirmDialog : StyledDialogFragment() {

    private val subject = MaybeSubject.create<Boolean>()
    /**
     * Null until a button is pressed, so any other dismissal completes the Maybe with no value.
     */
    private var choice: Boolean? = null

    override fun getLayoutId(): Int = R.layout.dialog_rx_outlook_test_quit_confirm

    override fun onCreateContent(savedInstanceState: Bundle?) {
        val contentTextView: TextView = findViewById(R.id.tv_content)
        val description = getString(R.string.outlook_test_quit_confirm_hint)
        // A missing arguments bundle falls back to 0, as does a missing key through getInt's
        // default.
        val count = arguments?.getInt(COUNT_KEY) ?: 0
        // The count fills the format specifier in the resource string, formatted with the default
        // locale.
        contentTextView.text = String.format(description, count)

        val leaveTextView: TextView = findViewById(R.id.text_view_leave)
        leaveTextView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, clickedView: View?) {
                // true means the user chose to leave the test.
                choice = true
                dismissAllowingStateLoss()
            }
        })

        val continueAssessTextView: TextView = findViewById(R.id.text_view_continue_assess)
        continueAssessTextView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, clickedView: View?) {
                // false means the user chose to keep going with the assessment.
                choice = false
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Emitting from onDismiss covers button presses and every other way the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    private fun emitResult() {
        val choice: Boolean? = choice
        if (choice != null) {
            subject.onSuccess(choice)
        } else {
            subject.onComplete()
        }
    }

    /**
     * Disposing the returned Maybe leaves the dialog open, because no dispose hook is attached
     * here.
     */
    fun observeResult(): Maybe<Boolean> {
        postEmptyEvent()
        return subject
    }

    companion object {
        private const val COUNT_KEY = "count_key"

        fun newInstance(count: Int): RxOutlookTestQuitConfirmDialog {
            val fragment = RxOutlookTestQuitConfirmDialog()
            val arguments = Bundle()
            arguments.putInt(COUNT_KEY, count)
            fragment.putStyle(arguments, 0)
            fragment.arguments = arguments
            return fragment
        }
    }

}
