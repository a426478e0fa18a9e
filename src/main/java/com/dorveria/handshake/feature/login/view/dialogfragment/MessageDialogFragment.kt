/*
 * Shows a message dialog that a tap outside does not close, and that dismisses itself when an
 * EmptyModel is posted on RxBus. The optional title goes from newInstance into the "title"
 * argument, readArguments copies it into the field, and onCreateContent writes it into the
 * tv_message view. If title is still unset when onCreateContent runs, the layout's own text stays.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment
import com.dorveria.handshake.wechat.user.model.EmptyModel
import rx.functions.Action1

class MessageDialogFragment : ZHDialogFragment() {
    companion object {
        /**
         * A null or empty title leaves the layout text in place, because onCreateContent skips the
         * assignment in that case.
         */
        fun newInstance(title: String? = null): MessageDialogFragment {
            val args = Bundle()
            args.putString("title", title)
            val result = MessageDialogFragment()
            result.putStyle(args, 0)
            result.arguments = args
            return result
        }
    }

    private var title: String? = null

    private var titleView: TextView? = null

    override fun clearViews() {
        // Drops the view reference after teardown; onCreateContent looks it up again.
        super.clearViews()
        titleView = null
    }

    override fun onContentReady() {
        super.onContentReady()
        // Any EmptyModel posted on RxBus dismisses this dialog, and stream errors go to
        // IgnoreThrowableAction; the stream is wrapped by bindUntilDestroy and registered with
        // addSubscription.
        addSubscription(bindUntilDestroy(RxBus.observe(EmptyModel::class.java))
                .subscribe(Action1 {
                    dismissAllowingStateLoss()
                }, IgnoreThrowableAction()))
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        title = arguments?.getString("title")
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        titleView = findView(R.id.tv_message) as TextView?
        if (!TextUtils.isEmpty(title)) {
            titleView?.text = title
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, and the safe call skips it while dialog is null.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun getLayoutId(): Int = R.layout.message_dialog_fragment
}
