/*
 * Shows a two-button confirmation dialog and reports the user's choice as a Maybe. A button click
 * first stores true (confirm) or false (cancel) in result, then dismisses. onDismiss then
 * publishes that value, or completes empty when the dialog was closed another way and result is
 * still null. Because a MaybeSubject keeps its terminal event, a caller that subscribes through
 * observeResult after dismissal still receives the outcome.
 */
package com.dorveria.handshake.feature.popup.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class QuitBusDialog : StyledDialogFragment() {

    companion object {

        fun create(): QuitBusDialog {
            return QuitBusDialog().apply {
                arguments = Bundle().also { putStyle(it, 0) }
            }
        }
    }

    // 是否有结果
    private var result: Boolean? = null

    // 传递结果的事件总线
    private val resultSubject = MaybeSubject.create<Boolean>()

    /**
     * onDismiss runs for every kind of dismissal, so the outcome is published here rather than in
     * the click handlers.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        publishResult()
    }

    /**
     * 当dialog关闭时用来发送返回值的
     */
    private fun publishResult() {
        // A stored choice becomes onSuccess; a null result, for example after a back press,
        // becomes an empty completion.
        result?.also {
            resultSubject.onSuccess(it)
        } ?: kotlin.run {
            resultSubject.onComplete()
        }
    }

    /**
     * 给外部用的来监听返回结果
     */
    fun observeResult(): Maybe<Boolean> {
        postEmptyEvent()
        // The subject itself is handed out, typed as a read-only Maybe.
        return resultSubject
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_quit_bus_layout
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(targetId: Int, view: View?) {
                // The result is set before dismissing so that onDismiss sees it.
                result = false
                dismissAllowingStateLoss()
            }
        })
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(targetId: Int, view: View?) {
                result = true
                dismissAllowingStateLoss()
            }
        })
    }

}
